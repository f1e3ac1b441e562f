/*
 * Body of a release animation launched per axis. Kind 0 drives the X animatable and any other kind
 * drives Y. It hands OverscrollPhysics.animateRelease the offset, the starting velocity, and
 * OffsetUpdater and ResetAction objects bound to that axis.
 */
package app.motion

import kotlinx.coroutines.CoroutineScope

class StretchReleaseAnimation(
    private val state: StretchOverscrollEffect,
    private val delta: Float,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            val animatable: OffsetAnimatable = state.animatableX
            // The offset is read when the coroutine runs, not when this object was built.
            val offset = state.offsetX
            val d2 = delta
            val updater = OffsetUpdater(state, 0)
            val reset = ResetAction(state, 0)
            OverscrollPhysics.animateRelease(animatable, offset, d2, updater, reset)
        } else {
            val animatable: OffsetAnimatable = state.animatableY
            val offset = state.offsetY
            val d2 = delta
            val updater = OffsetUpdater(state, 1)
            val reset = ResetAction(state, 1)
            OverscrollPhysics.animateRelease(animatable, offset, d2, updater, reset)
        }
    }
}
