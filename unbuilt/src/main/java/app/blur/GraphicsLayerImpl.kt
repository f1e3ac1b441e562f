/*
 * Implements c0_2 as a recorder that keeps only size, density, font scale and the two scales set
 * through m and s, and ignores every other setter. applyLayerBlock sets size and density, runs the
 * layer block, then scales the draw scope by the inverse of the block's scales.
 */
package app.blur

import app.pointer.LayerDrawScope

import app.ui.support.SizedDrawScope

import d3.c_2

import m1.c0_2

import m1.s0_2

class GraphicsLayerImpl : c0_2 {

    var size: Long = 0L
    var density: Float = 0f
    var fontScale: Float = 0f
    /**
     * scaleX and scaleY are not reset by applyLayerBlock, so values from an earlier block carry
     * over unless the new block sets them.
     */
    var scaleX: Float = 0f
    var scaleY: Float = 0f

    override fun a(): Long = this.size
    override fun b() {}
    override fun c(value: Float) {}
    override fun D(): Float = this.fontScale
    override fun d(): Float = this.scaleX
    override fun e(value: Float) {}
    override fun g(): Float = this.density
    override fun K() {}
    override fun i() {}
    override fun l() {}
    override fun p() {}
    override fun u(): Float = this.scaleY
    override fun k(value: Long) {}
    override fun h0(value: Long) {}
    override fun j(value: Float) {}
    override fun q(value: Float) {}
    override fun t(value: Float) {}
    override fun r(value: Long) {}
    override fun o(value: Boolean) {}
    override fun t0(value: Int) {}
    override fun n(value: Int) {}
    override fun m(scaleX: Float) { this.scaleX = scaleX }
    override fun s(scaleY: Float) { this.scaleY = scaleY }
    override fun X(shape: s0_2) {}

    fun applyLayerBlock(
        drawScope: LayerDrawScope,
        density: c_2,
        size: Long,
        layerBlock: (GraphicsLayerImpl.() -> Unit)
    ) {
        // 9205357640488583168L marks an unspecified size; the draw scope's size is used instead.
        this.size = if (size == 9205357640488583168L) (drawScope.sizedScope as SizedDrawScope).drawSize() else size
        this.density = density.g()
        this.fontScale = density.D()
        // The block runs after size, density and font scale are set, so a, g and D return the new
        // values inside it.
        layerBlock()
        val scaleX = this.scaleX
        val scaleY = this.scaleY
        // A zero scale is skipped because its inverse would be infinite; scaleX 2 and scaleY 0.5
        // scale the canvas by 0.5 and 2.
        if (scaleX == 0f || scaleY == 0f) return
        drawScope.scale(1f / scaleX, 1f / scaleY, 0L)
    }
}
