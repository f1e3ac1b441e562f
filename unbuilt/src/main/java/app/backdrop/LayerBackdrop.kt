/*
 * Draws a recorded graphics layer as a backdrop, shifted so it lines up with the coordinates of
 * whatever is being drawn. sourceState holds the layer's own coordinates; drawing is skipped until
 * it is set. drawBackdrop finds the offset between the two coordinate spaces, optionally draws an
 * onDraw block into a reused scale layer, then translates, and optionally downscales, the canvas
 * before drawing the layer. In downscaled draws, the part of the offset lost to snapping is
 * exposed as a residual.
 */
package app.backdrop

import app.blur.GraphicsLayerImpl
import app.compose.util.AppIconCache
import app.pointer.CompletionChannel
import com.zalnevia.module.ui.StateUpdateLambda
import defaults.IntDefaults
import defaults.LongDefaults
import drawing.PainterDrawer
import geometry.Offset
import kotlin.math.round
import layer.GraphicsLayer
import layout.CoordinatesSource
import runtime.ComposerOps
import unit.Density

class LayerBackdrop(
    val graphicsLayer: GraphicsLayer,
    val owner: StateUpdateLambda
) : BackdropEffect {

    /**
     * Created lazily by getOrCreateScale and reused across draws.
     */
    private var cachedScale: GraphicsLayerImpl? = null
    /**
     * Coordinates of the backdrop layer; drawBackdrop measures the source against these.
     */
    val sourceState = ComposerOps.stateOf(null as CoordinatesSource?)

    /** Sub-pixel residual left over after snapping the downscaled translation. */
    override var offsetResidualX = 0f; private set
    override var offsetResidualY = 0f; private set

    /**
     * Resets size, density, font scale and both scales on every call, whether the layer is new or
     * cached, so state left by an earlier draw does not carry over.
     */
    fun getOrCreateScale(): GraphicsLayerImpl {
        val cached = cachedScale
        if (cached != null) {
            // Packed unspecified size.
            cached.size = 9205357640488583168L
            cached.density = 1f; cached.fontScale = 1f
            cached.scaleY = 1f; cached.scaleX = 1f
            IntDefaults.DEFAULT
            LongDefaults.DEFAULT
            return cached
        }
        val s = GraphicsLayerImpl()
        s.size = 9205357640488583168L
        s.density = 1f; s.fontScale = 1f
        s.scaleY = 1f; s.scaleX = 1f
        IntDefaults.DEFAULT
        LongDefaults.DEFAULT
        cachedScale = s
        return s
    }

    override val isCoordinatesDependent: Boolean get() = true

    override fun drawBackdrop(
        drawScope: PainterDrawer,
        density: Density,
        coords: CoordinatesSource?,
        onDraw: (PainterDrawer.() -> Unit)?,
        downsamplePx: Int       // 1 = full-res, N>1 = downscale by N
    ) {
        if (coords == null) return
        // Without either set of coordinates there is no offset to align with, so nothing is drawn.
        val localCoords = sourceState.value ?: return

        // Offset of the source relative to the backdrop layer.
        val delta = try {
            localCoords.localPositionOf(coords, 0L)
        } catch (e: Exception) {
            // Different roots — fall back to window space
            val src = coords.localToWindow(0L)
            val dst = localCoords.localToWindow(0L)
            Offset.subtract(src, dst)
        }

        // A BackdropScope passed as the density supplies the size; otherwise the draw scope's size
        // is used.
        val size = (density as? BackdropScope)?.size ?: drawScope.size()

        val dCtx = drawScope.drawContext
        // The snapshot and the graphics save are undone in reverse order in the finally block,
        // even if drawing throws.
        val saveCount = dCtx.snapshot()
        dCtx.graphics().save()
        try {
            val cc = dCtx.canvas as CompletionChannel

            val comp = onDraw
            if (comp != null) getOrCreateScale().draw(cc, density, size, comp)

            if (downsamplePx > 1) {
                // Downscale path — translate first, then scale by 1/N.
                val invFactor = 1f / downsamplePx.toFloat()
                val dxFrac = Float.fromBits((delta shr 32).toInt()) * invFactor
                val dyFrac = Float.fromBits((delta and 0xffffffffL).toInt()) * invFactor

                // Snap to the nearest even shift; the remainder is kept as residual.
                val floored = round(dxFrac * 0.5f).toInt() * 2.0f
                val flooredY = round(0.5f * dyFrac).toInt() * 2.0f
                offsetResidualX = (dxFrac - floored) * downsamplePx
                offsetResidualY = (dyFrac - flooredY) * downsamplePx

                // Translating before scaling keeps the shift in downscaled pixels while the layer
                // content is shrunk by 1/N.
                cc.translate(-floored, -flooredY)
                cc.scale(invFactor, invFactor, 0L)
            } else {
                // Full-res path: exact sub-pixel offset, no residual.
                offsetResidualX = 0f
                offsetResidualY = 0f
                cc.translate(
                    -Float.fromBits((delta shr 32).toInt()),
                    -Float.fromBits((delta and 0xffffffffL).toInt())
                )
            }
            // Draw the recorded graphics layer.
            AppIconCache.drawRenderNode(drawScope, graphicsLayer)
        } finally {
            dCtx.graphics().restore()
            dCtx.restore(saveCount)
        }
    }
}
