/*
 * Connects a StretchOverscrollEffect to this node's lifecycle. onAttach installs the node-backed
 * launcher and state providers, and onDetach clears them and zeroes the offsets and velocities.
 * Overscroll limits follow the current density and view settings and are refreshed on attach and
 * on every measure.
 */
package app.motion

import layout.LayoutResult
import layout.MeasurableChild
import layout.MeasuringScope
import modifier.ModifierNode
import node.LayoutModifier
import node.LocalConsumer
import node.LocalLookup
import placement.PlaceAction
import platform.AndroidViewSettings
import platform.Locals
import platform.ViewSettings
import unit.DpSizes
import unit.ScreenDensity

class StretchNode(
    val state: StretchOverscrollEffect
) : ModifierNode(), LocalConsumer, LayoutModifier {
    var density: ScreenDensity? = null
    var layoutInfo: ViewSettings? = null

    // Recomputes the overscroll limits only when density or view settings changed
    fun updateLayoutInfo() {
        // The pair is compared with the last one seen, so the pixel conversion runs only on a
        // change. Once either differs, density must be non-null and the settings must be an
        // AndroidViewSettings.
        val d = LocalLookup.current(this, Locals.density) as ScreenDensity?
        val l = LocalLookup.current(this, Locals.viewSettings) as ViewSettings?
        if (d == density && l == layoutInfo) {
            return
        }
        density = d
        layoutInfo = l
        val settings = l as AndroidViewSettings
        // The limits are the touch target size converted from dp to pixels, height for Y and width
        // for X.
        state.overscrollLimitY = d!!.toPx(DpSizes.height(settings.touchTargetSize()))
        state.overscrollLimitX = d.toPx(DpSizes.width(settings.touchTargetSize()))
    }

    override fun measure(
        screenScope: MeasuringScope,
        screenId: MeasurableChild,
        screenSize: Long
    ): LayoutResult {
        updateLayoutInfo()
        val p = screenId.measure(screenSize)
        return screenScope.layout(p.width, p.height, emptyMap(), PlaceAction(7, p, this))
    }

    override fun onAttach() {
        updateLayoutInfo()
        state.launcher = OverscrollLayerLambda(this, 0)
        state.refX = StateProvider(this, 0)
        state.refY = StateProvider(this, 1)
        state.onChange = StateProvider(this, 2)
    }

    override fun onDetach() {
        (state.refY?.invoke() as ToggleState?)?.let {
            if (it.flag) {
                it.set(false)
            }
        }
        state.launcher = null
        state.refX = null
        state.refY = null
        state.onChange = null
        state.setOffsetX(0f)
        state.setOffsetY(0f)
        state.velocityX = 0f
        state.velocityY = 0f
    }
}
