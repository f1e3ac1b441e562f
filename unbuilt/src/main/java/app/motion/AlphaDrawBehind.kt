/*
 * Fills the drawing area with a fixed color whose alpha is scaled by an optional state value.
 */
package app.motion

import app.compose.util.AppIconCache
import draw.PainterDrawer
import functions.Transform
import graphics.Colors
import runtime.MutableFlag

class AlphaDrawBehind(
    val alphaState: MutableFlag?,
    val color: Long
) : Transform {
    override fun invoke(o: Any?): Any? {
        val p1 = o as PainterDrawer
        // The value is clamped to 0..1 and is 1 when there is no state. A color alpha of 0.8 with
        // a value of 0.5 gives 0.4.
        val alpha = alphaState?.let { AppIconCache.clamp((it.value as Number).toFloat(), 0f, 1f) } ?: 1f
        val padding = color
        PainterDrawer.fill(
            p1,
            Colors.withAlpha(Colors.alpha(padding) * alpha, padding),
            0L,
            0.0f,
            0,
            126
        )
        return Unit
    }
}
