/*
 * Polls every 400 ms and reports true once the VPN transport is gone, or false once deadlineMs has
 * passed since startedAt.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock

internal class EngineAwaitDownPoll1(
    private val ctx: Context,
    private val expectedPackage: String,
    private val generation: Int,
    private val onDone: (Boolean) -> Unit,
    private val startedAt: Long,
    private val deadlineMs: Long
) : Runnable {
    override fun run() {
        // A superseded close chain stops the polling without ever calling onDone.
        if (!Engine.closeChainValid(ctx, expectedPackage, generation)) return

        if (!Engine.hasVpnTransport(ctx, true)) {
            onDone(true)
            return
        }
        if (SystemClock.elapsedRealtime() - startedAt >= deadlineMs) {
            onDone(false)
            return
        }
        Engine.handler.postDelayed(this, 400L)
    }
}
