package app.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

/** Draws a full-width line of the given thickness along the top edge of the canvas. */
internal fun DrawScope.drawHorizontalLine(thickness: Dp, color: Color) {
    // The stroke is centred on y, so drawing at half the thickness keeps the whole line inside the
    // canvas instead of clipping its top half.
    drawLine(
        color = color,
        strokeWidth = thickness.toPx(),
        start = Offset(0f, thickness.toPx() / 2),
        end = Offset(size.width, thickness.toPx() / 2)
    )
}
