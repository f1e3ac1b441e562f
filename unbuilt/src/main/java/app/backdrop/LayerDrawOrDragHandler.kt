/*
 * Serves as a one-argument callback with two roles chosen by kind. Case 0 runs the backdrop
 * owner's draw lambda under a captured density. Any other kind tests a traversed node as a
 * drag-and-drop target at a pointer position. A match is stored in a shared reference and
 * traversal stops.
 */
package app.backdrop

import app.pointer.CompletionChannel
import bounds.ResumeHelper
import draganddrop.DragManager
import draganddrop.DragTarget
import drawing.PainterDrawer
import effects.RenderEffectFactory
import kotlin.jvm.internal.Ref
import modifier.Modifier
import node.DrawScope
import node.InvalidationHelper
import node.TraversableNode
import node.TraversalResult
import platform.DragOwner
import unit.Density

class LayerDrawOrDragHandler(
    val context: Any?,
    val node: Modifier,
    val argument: Any?,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            // Density is restored in finally, so a throwing owner lambda cannot leave the scope
            // with the captured density.
            0 -> {
                val scope = o as PainterDrawer
                val oldDensity = scope.drawContext.density
                // Draw with the captured density, then restore the previous one.
                scope.drawContext.density = context as Density
                try {
                    (node as FocusBackdropNode).state.owner.invoke(argument as DrawScope)
                } finally {
                    scope.drawContext.density = oldDensity
                }
                return Unit
            }
            else -> {
                val traversable = o as TraversableNode
                val dragTarget = traversable as DragTarget
                val result: TraversalResult
                // A node matches only if the owner's drag manager already lists it as a target and
                // it contains the position taken from the argument.
                if (((InvalidationHelper.requireOwner(node as DragTarget) as DragOwner).dragAndDropManager as DragManager).targets.contains(dragTarget)
                    && ResumeHelper.containsPosition(dragTarget, RenderEffectFactory.positionOf(argument as CompletionChannel))
                ) {
                    @Suppress("UNCHECKED_CAST")
                    (context as Ref.ObjectRef<Any?>).element = traversable
                    result = TraversalResult.CancelTraversal
                } else {
                    result = TraversalResult.ContinueTraversal
                }
                return result
            }
        }
    }
}
