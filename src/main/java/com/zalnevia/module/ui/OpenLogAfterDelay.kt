/*
 * Waits one frame, then asks the requester to bring its item into view, but only for a positive
 * signal.
 */
package com.zalnevia.module.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.withFrameNanos
import java.util.concurrent.CancellationException

internal suspend fun openLogAfterDelay(
    openLogSignal: Int,
    bring: BringIntoViewRequester,
) {
    if (openLogSignal <= 0) return
    try {
        // Wait for the next frame before bringing the item into view.
        withFrameNanos { }
        bring.bringIntoView(null)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops when its scope ends.
        throw e
    } catch (_: Exception) {
        // Other failures are ignored.
    }
}
