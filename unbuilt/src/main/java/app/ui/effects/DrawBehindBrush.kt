package app.ui.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Fills the draw area with [color], its alpha scaled by [intensity]
 * and by the current value of [alpha].
 */
class DrawBehindBrush(
    private val color: Color,
    private val intensity: MutableFloatState,
    private val alpha: Animatable<Float, AnimationVector1D>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val baseAlpha = color.alpha
        // Three factors multiply: a color alpha of 0.5, intensity 0.8 and animated value 0.5 give
        // a drawn alpha of 0.2.
        val scaledAlpha = intensity.floatValue * baseAlpha
        scope.drawRect(
            color = color.copy(alpha = alpha.value * scaledAlpha)
        )
    }
}
