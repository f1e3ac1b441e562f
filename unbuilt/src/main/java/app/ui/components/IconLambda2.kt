/*
 * Draws a vector image as a tinted icon in a composable slot that receives the modifier to use.
 * The variant chooses between the leading and trailing icon size, and the composer's change bits
 * decide whether the image is drawn again or the group is skipped.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

class IconLambda2(
    val tint: Color,
    val imageVector: ImageVector,
    val contentDescription: String,
    val variant: Int,
) : Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(iconModifier: Modifier, composer: Composer, changed: Int) {
        var dirty = changed
        if ((dirty and 6) == 0) {
            // If the caller has not already set the modifier's change bits, the composer compares
            // the modifier with its last value: 4 means changed and 2 means unchanged.
            dirty = dirty or if (composer.changed(iconModifier)) 4 else 2
        }
        if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            val sizedModifier = if (variant == 0) iconModifier.size(LeadingIconSize) else iconModifier.size(TrailingIconSize)
            Image(
                imageVector = imageVector,
                contentDescription = contentDescription,
                modifier = sizedModifier,
                colorFilter = BlendModeColorFilter(tint, BlendMode.SrcIn),
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
