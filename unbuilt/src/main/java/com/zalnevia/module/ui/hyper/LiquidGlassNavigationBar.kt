/*
 * Drives the tab indicator: its index follows the selection, and a horizontal offset moves with
 * drag deltas, then springs back to zero.
 */
package com.zalnevia.module.ui.hyper

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.collectLatest

private suspend fun syncSelectedIndex(
    latestSelectedIndex: () -> Int,
    dragAnimation: DampedDragAnimation,
    tabsCount: Int
) {
    // collectLatest cancels an unfinished animation when a newer index arrives; with 4 tabs, index
    // 7 clamps to 3 and -1 clamps to 0.
    snapshotFlow(latestSelectedIndex).collectLatest { index ->
        dragAnimation.animateToValue(index.coerceAtLeast(0).coerceAtMost(tabsCount - 1))
    }
}

private suspend fun settleOffset(offsetAnimation: Animatable<Float, AnimationVector1D>) {
    // A damping ratio of 1 returns the offset to zero without overshoot.
    offsetAnimation.animateTo(
        targetValue = 0f,
        animationSpec = spring(
            dampingRatio = 1f,
            stiffness = 300f,
            visibilityThreshold = 0.5f
        )
    )
}

// Only the horizontal component of the drag moves the offset.
private suspend fun nudgeOffset(
    offsetAnimation: Animatable<Float, AnimationVector1D>,
    amount: Offset
) {
    // snapTo jumps without animating, so successive drag deltas add up.
    offsetAnimation.snapTo(offsetAnimation.value + amount.x)
}
