/*
 * Factory that produces a SinkFeedbackNode for each interaction source, all sharing one
 * animationSpec. Two instances are equal exactly when their animationSpecs are equal.
 */
package app.motion

import animation.ScrollStateHolder
import indication.SuspendCollector
import interaction.SubscriptionHolder
import node.AttachableNode

class SinkFeedback(
    val animationSpec: ScrollStateHolder,
) : SuspendCollector {

    override fun create(interactionSource: SubscriptionHolder): AttachableNode {
        return SinkFeedbackNode(interactionSource, animationSpec)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SinkFeedback) return false
        return animationSpec == other.animationSpec
    }

    override fun hashCode(): Int {
        // The fixed 0.85 sink amount is folded in as a constant, so hashes differ only by
        // animationSpec.
        var result = 0.85f.hashCode()
        result = 31 * result + animationSpec.hashCode()
        return result
    }

    override fun toString(): String = "SinkFeedback(sinkAmount=0.85, animationSpec=$animationSpec)"
}
