/*
 * Turns vertical nested-scroll drags into pull-to-refresh overscroll on an OverscrollState.
 * Downward drag the list leaves unused reaches onPostScroll and pulls the indicator out. Upward
 * drag is taken first in onPreScroll, which pushes the indicator back before the list scrolls.
 * Both paths go through applyDelta, which moves the raw offset and derives the displayed offset
 * and the phase from it. While the state is refreshing or finishing, all scroll is consumed.
 */
package app.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import scroll.ListScrollState

class OverscrollEffect(
    val state: OverscrollState,
    val overScrollState: ListScrollState,
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        val scrolling = overScrollState.isScrolling()
        // The pull is handled here only while the list is not scrolling, or while the indicator is
        // already out of idle.
        if (!scrolling || state.phase() != IdlePhase) {
            if (state.phase() == RefreshingPhase || state.phase() == FinishingPhase) {
                return available
            }
            if (source == NestedScrollSource.Drag && state.enabled) {
                val delta = available.y
                if (delta < 0f && (state.offset.floatValue > 0f || state.rawOffset.floatValue > 0f)) {
                    state.draggingState.value = true
                    state.animationJob?.cancel()
                    // Consumes no more than the raw offset that is left, so it stops at zero. For
                    // example, delta -30 with raw 20 consumes -20.
                    val consumedY = Math.max(delta, -state.rawOffset.floatValue)
                    applyDelta(consumedY)
                    return Offset(0f, consumedY)
                }
            }
        }
        return Offset.Zero
    }

    fun applyDelta(delta: Float) {
        val offset = state.offset
        val rawOffset = state.rawOffset
        if (delta != 0f) {
            state.updateRawOffset(rawOffset.floatValue + delta)
            val limit = state.maxOffset
            // rawOffset is the state holder, so this read already sees the sum written above,
            // before it is clamped to ±maxOffset.
            state.updateRawOffset(rawOffset.floatValue.coerceIn(-limit, limit))
            val fraction = Math.min(Math.abs(rawOffset.floatValue) / state.maxOffset, 1f)
            val maxOffset = state.maxOffset
            val t = Math.max(0f, Math.min(fraction, 1f)).toDouble()
            // Resistance curve t - t^2 + t^3 / 3, scaled by the maximum offset
            val damped = ((Math.pow(t, 3.0) / 3.0 + (t - Math.pow(t, 2.0))) * maxOffset).toFloat()
            // At full pull (t = 1) the curve gives 1/3, so the shown offset peaks at a third of
            // maxOffset. At t = 0.5 it gives about 0.29.
            state.updateOffset(Math.signum(rawOffset.floatValue) * damped)
            val phase: OverscrollPhase = when {
                offset.floatValue > 0f && offset.floatValue >= state.refreshThreshold -> ThresholdReachedPhase
                offset.floatValue > 0f -> PullingPhase
                else -> IdlePhase
            }
            if (state.phase() != phase) state.updatePhase(phase)
        }
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        if (state.phase() != RefreshingPhase && state.phase() != FinishingPhase) {
            if (source == NestedScrollSource.Drag && state.enabled) {
                val delta = available.y
                // Only downward leftover drag pulls the indicator, and all of it is consumed.
                if (delta > 0f) {
                    state.draggingState.value = true
                    state.animationJob?.cancel()
                    applyDelta(delta)
                    return Offset(0f, delta)
                }
            }
            return Offset.Zero
        }
        return available
    }
}
