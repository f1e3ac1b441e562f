/*
 * Dispatches on kind: 0 launches the given suspend block on the node's coroutine scope and returns
 * its Job; any other kind applies the effect's offsets as layer translation, with clipping.
 */
package app.motion

import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OverscrollLayerLambda(
    private val node: StretchNode,
    private val kind: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? = when (kind) {
        0 -> node.coroutineScope.launch(block = argument as suspend CoroutineScope.() -> Unit)
        else -> {
            val layerScope = argument as GraphicsLayerScope
            val stretchNode = node
            // rint rounds ties to even, the same rounding roundedOffsetX uses.
            layerScope.translationX = Math.rint(stretchNode.effect.offsetX.toDouble()).toFloat()
            layerScope.translationY = Math.rint(stretchNode.effect.offsetY.toDouble()).toFloat()
            layerScope.clip = true
            Unit
        }
    }
}
