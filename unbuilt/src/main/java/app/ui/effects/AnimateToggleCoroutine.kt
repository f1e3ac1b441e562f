package app.ui.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import motion.FloatSpec

/**
 * Marks the toggle as sliding and animates [slideProgress] to 1f.
 *
 * @param dragging Selects the spring used for [slideProgress].
 * @param isDark When true, [trailingProgress] is animated in a separate coroutine.
 * @param isSliding Set to true when the animation starts.
 * @param slideProgress The main animated value.
 * @param trailingProgress Animated alongside [slideProgress] when [isDark] is true.
 */
suspend fun CoroutineScope.animateToggleCoroutine(
    dragging: Boolean,
    isDark: Boolean,
    isSliding: MutableState<Boolean>,
    slideProgress: Animatable<Float, AnimationVector1D>,
    trailingProgress: Animatable<Float, AnimationVector1D>
) {
    // Set before any animation starts, so observers see the sliding state for the whole run.
    isSliding.value = true

    // Runs alongside the main animation
    if (isDark) {
        // Launched in the receiver scope, so this function does not wait for it; it may still run
        // after slideProgress finishes.
        launch {
            trailingProgress.animateTo(targetValue = 1f)
        }
    }

    // Dragging and tapping use different springs; the tap spring stops within 0.0001 of the
    // target.
    val decelSpec = if (dragging) {
        FloatSpec.spring(0.9f, 0.3f)
    } else {
        SpringSpec(
            dampingRatio = 0.88f,
            stiffness = 450f,
            visibilityThreshold = 0.0001f
        )
    }

    // Suspends until slideProgress reaches 1f or the animation is cancelled.
    slideProgress.animateTo(
        targetValue = 1f,
        animationSpec = decelSpec
    )
}
