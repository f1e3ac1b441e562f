/*
 * One block serves several layer, draw and offset callbacks, and variant picks which one runs.
 * Each reads the held state's current value and applies it to the receiver, cast to the scope that
 * variant expects.
 */
package app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

class LayerBlockLambda(
    val state: State<*>,
    val variant: Int,
) : Function1<Any?, Any?> {
    override fun invoke(receiver: Any?): Any? {
        return when (variant) {
            0 -> { (receiver as GraphicsLayerScope).alpha = (state.value as Number).toFloat(); Unit }
            1 -> { (receiver as GraphicsLayerScope).alpha = (state.value as Number).toFloat(); Unit }
            2 -> { (receiver as DrawScope).drawRect(color = state.value as Color); Unit }
            // Variant 3 returns a horizontal pixel offset instead of Unit. For example, 8.dp at
            // density 2 gives IntOffset(16, 0).
            3 -> IntOffset((receiver as Density).roundToPx(state.value as Dp), 0)
            4 -> {
                val layer = receiver as GraphicsLayerScope
                layer.scaleX = (state.value as Number).toFloat()
                layer.scaleY = (state.value as Number).toFloat()
                Unit
            }
            else -> { (receiver as DrawScope).drawCircle(color = state.value as Color); Unit }
        }
    }
}
