/*
 * Connects a LayerBackdrop to the modifier-node system. create builds a FocusBackdropNode holding
 * the backdrop, and update swaps in a different instance. Equality and hashing depend only on the
 * backdrop, so elements wrapping equal backdrops count as the same element.
 */
package app.backdrop

import node.InvalidationHelper
import node.ModifierNodeElement
import platform.InspectorInfo

internal class BackdropModifierElement(private val backdrop: LayerBackdrop) : ModifierNodeElement<FocusBackdropNode>() {
    override fun create(): FocusBackdropNode {
        val current = backdrop; val node = FocusBackdropNode(); node.state = current; return node
    }

    override fun update(node: FocusBackdropNode) {
        val previous = node.state; val current = backdrop
        if (previous !== current) {
            // Clears the replaced backdrop's source coordinates, so its drawBackdrop returns early
            // until something sets them again.
            previous.sourceState.value = null
            node.state = current
        }
        // Runs on every update, even when the backdrop instance is unchanged.
        InvalidationHelper.invalidateDraw(node)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackdropModifierElement) return false
        val current = backdrop; val otherBackdrop = other.backdrop
        return current == otherBackdrop
    }

    override fun hashCode(): Int {
        var result = backdrop.hashCode()
        return result
    }

    override fun inspectableProperties(info: InspectorInfo) {
        info.name = "layerBackdrop"; info.properties.put(backdrop, "backdrop")
    }
}
