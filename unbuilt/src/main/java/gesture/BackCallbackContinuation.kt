/*
 * Keeps the suspended locals of FavoriteIconCache.loadFavorite. invokeSuspend stores the result,
 * sets the top bit of labelBits and re-enters loadFavorite with null arguments and this object, so
 * loadFavorite can continue from the saved fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package gesture

import app.pointer.ResumeBuilder
import drag.FavoriteIconCache
import input.InputState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

// Suspension state of FavoriteIconCache.loadFavorite.
class BackCallbackContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var pointer: ResumeBuilder? = null
    var scope: InputState? = null
    var scrollState: Ref.LongRef? = null
    var timeout: Long = 0
    var result: Result<Any?> = Result.success(null)
    var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit and leaves the lower label bits unchanged.
        this.labelBits = this.labelBits or 0x80000000.toInt()
        return FavoriteIconCache.loadFavorite(null, null, null, 0, this)
    }
}
