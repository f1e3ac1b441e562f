/*
 * Places a row made of an optional leading item, a main item and an optional trailing item, each
 * centred vertically in the given height.
 */
package app.ui.components

import androidx.compose.ui.layout.Placeable

class PlacementLambda(
    val height: Int,
    val leadingHeight: Int,
    val placeable: Placeable,
    val trailingHeight: Int,
    val leadingPlaceable: Placeable?,
    val leadingWidth: Int,
    val spacing: Int,
    val trailingPlaceable: Placeable?,
    val trailingEnd: Int,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        // Clamped at zero so an item taller than the row sits at the top. For example, height 56
        // and leadingHeight 24 give y 16.
        val leadingY = (height - leadingHeight).coerceAtLeast(0) / 2
        val centerY = (height - placeable.height) / 2
        val trailingY = (height - trailingHeight).coerceAtLeast(0) / 2
        with(scope) {
            val leading = leadingPlaceable
            if (leading != null) leading.placeRelative(0, leadingY)
            placeable.placeRelative(leadingWidth + spacing, centerY)
            val trailing = trailingPlaceable
            // Aligned so its right edge touches trailingEnd. placeRelative mirrors x in
            // right-to-left layouts.
            if (trailing != null) trailing.placeRelative(trailingEnd - trailing.width, trailingY)
        }
    }
}
