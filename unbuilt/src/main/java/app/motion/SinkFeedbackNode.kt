/*
 * Layout modifier node that reports its child's measured size unchanged and starts a coroutine
 * task when attached.
 */
package app.motion

import animation.RefreshScope
import animation.ScrollStateHolder
import app.pointer.CoroutineTask
import coroutines.Launcher
import interaction.SubscriptionHolder
import layout.LayoutResult
import layout.MeasurableChild
import layout.MeasuringScope
import modifier.ModifierNode
import node.LayoutModifier
import placement.PlaceAction

class SinkFeedbackNode(
    val interactionSource: SubscriptionHolder,
    val animationSpec: ScrollStateHolder,
) : ModifierNode(), LayoutModifier {
    val sinkAnimatable = RefreshScope.create(1f, 0.01f)
    var pressed = false
    var dragged = false

    override fun measure(
        measureScope: MeasuringScope,
        measurable: MeasurableChild,
        constraints: Long
    ): LayoutResult {
        // The child receives the incoming constraints as they are, and placement is left to
        // PlaceAction with this node.
        val p = measurable.measure(constraints)
        val winsize = p.width
        val r = p.height

        return measureScope.layout(winsize, r, emptyMap(), PlaceAction(12, p, this))
    }

    override fun onAttach() {
        // Runs on every attach and launches a CoroutineTask, bound to this node, in the node's
        // coroutineScope.
        Launcher.launch(
            coroutineScope,
            null,
            CoroutineTask(this, null, 12),
            3
        )
    }
}
