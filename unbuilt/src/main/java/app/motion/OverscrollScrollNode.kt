/*
 * A modifier node that hosts an indication node built from the factory and a suspending
 * pointer-input handler built on first input, and passes each pointer event and cancellation to
 * both. When no interaction source is passed, the node creates its own MutableInteractionSource
 * and drops it on detach. It also merges child semantics and marks itself disabled when enabled is
 * false.
 */
package app.motion

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.toOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OverscrollScrollNode(
    private var interactionSource: MutableInteractionSource?,
    private var flingBehaviorFactory: IndicationNodeFactory?,
    var enabled: Boolean,
) : DelegatingNode(),
    PointerInputModifierNode,
    TraversableNode,
    SemanticsModifierNode {

    private var pointerInputHandler: SuspendingPointerInputModifierNode? = null
    private var delegate: DelegatableNode? = null
    private var pressInteraction: PressInteraction.Press? = null
    /**
     * Keeps the constructor's source so onDetach can tell a caller-supplied source from one made
     * by createDelegate; only the latter is cleared.
     */
    private val userInteractionSource: MutableInteractionSource? = interactionSource

    // The indication is created lazily only when no interaction source was supplied.
    private val usesDefaultSource: Boolean =
        interactionSource == null && flingBehaviorFactory != null

    /**
     * Every instance reports the same companion key, so a traversal by this key finds all of these
     * nodes.
     */
    override val traverseKey: Any = Default

    override fun onCancelPointerInput() {
        pointerInputHandler?.onCancelPointerInput()
        val current = delegate
        if (current is PointerInputModifierNode) {
            current.onCancelPointerInput()
        }
    }

    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize
    ) {
        bounds.center.toOffset()
        createDelegate()
        // The handler is built once and registered with delegate(), so it attaches and detaches
        // along with this node.
        if (pointerInputHandler == null) {
            val handler = SuspendingPointerInputModifierNode(d0.f1_2(7, this))
            delegate(handler)
            pointerInputHandler = handler
        }
        // The handler sees each event before the indication delegate does; the delegate gets it
        // only if it handles pointer input itself.
        pointerInputHandler?.onPointerEvent(pointerEvent, pass, bounds)
        val current = delegate
        if (current is PointerInputModifierNode) {
            current.onPointerEvent(pointerEvent, pass, bounds)
        }
    }

    override val shouldMergeDescendantSemantics: Boolean
        get() = true

    /**
     * Emits a Release paired with the stored press when both a source and a press exist, then
     * clears the press either way.
     */
    private fun releasePress() {
        val source = interactionSource
        if (source != null) {
            val pressToRelease = pressInteraction
            if (pressToRelease != null) {
                source.tryEmit(PressInteraction.Release(pressToRelease))
            }
        }
        pressInteraction = null
    }

    /**
     * Does nothing while a delegate exists or when no factory was given. A missing source is
     * created here, so the factory always receives one.
     */
    private fun createDelegate() {
        if (delegate == null) {
            val factory = flingBehaviorFactory
            if (factory != null) {
                if (interactionSource == null) {
                    interactionSource = MutableInteractionSource()
                }
                val interactionSourceLocal = interactionSource!!
                val newDelegate = factory.create(interactionSourceLocal)
                delegate(newDelegate)
                delegate = newDelegate
            }
        }
    }

    override val shouldAutoInvalidate: Boolean
        get() = false

    /**
     * When usesDefaultSource is false the delegate is built now; otherwise onPointerEvent builds
     * it on the first input.
     */
    override fun onAttach() {
        if (!usesDefaultSource) {
            createDelegate()
        }
    }

    /**
     * The press is released while the interaction source is still set. The delegate is removed so
     * the next attach builds a fresh one.
     */
    override fun onDetach() {
        releasePress()
        if (userInteractionSource == null) {
            interactionSource = null
        }
        delegate?.let { undelegate(it) }
        delegate = null
    }

    override fun SemanticsPropertyReceiver.applySemantics() {
        if (!enabled) {
            disabled()
        }
    }

    companion object {
        private val Default: NodeKey = NodeKey()

        /**
         * Waits for job to finish, whether it completed or was cancelled, before running block in
         * the new coroutine.
         */
        fun launchInScope(
            self: OverscrollScrollNode,
            scope: CoroutineScope,
            job: Job,
            block: suspend CoroutineScope.() -> Unit
        ) {
            scope.launch {
                job.join()
                block()
            }
        }
    }

    private class NodeKey
}
