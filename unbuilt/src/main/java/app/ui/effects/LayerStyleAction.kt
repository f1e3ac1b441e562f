/*
 * Implements a one-argument callback that runs one of two modes, chosen by the private id that
 * each public constructor fixes (0 or 1). Each constructor stores its inputs in the untyped state
 * and environment fields, and invoke casts them back to the types that constructor took. The
 * argument passed to invoke must match the mode, or a cast fails with ClassCastException.
 */
package app.ui.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlinx.coroutines.CoroutineScope

/**
 * Depending on the constructor used, either animates a graphics layer in
 * (scale and fade, or slide from the window width) or registers the
 * page-scroll semantics actions.
 */
class LayerStyleAction private constructor(
    private val id: Int,
    private val state: Any,
    private val toggled: Boolean,
    private val environment: Any
) : (Any) -> Unit {

    /**
     * Mode 0 keeps the progress animatable as state and the window info as environment.
     */
    constructor(
        progress: Animatable<Float, AnimationVector1D>,
        toggled: Boolean,
        windowInfo: h2.s2_2
    ) : this(0, progress, toggled, windowInfo)

    /**
     * Mode 1 keeps the pager state as state and the coroutine scope as environment.
     */
    constructor(
        toggled: Boolean,
        pagerState: z.z_2,
        coroutineScope: CoroutineScope
    ) : this(1, pagerState, toggled, coroutineScope)

    override fun invoke(scope: Any) {
        when (id) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val progress = state as Animatable<Float, AnimationVector1D>
                val windowInfo = environment as h2.s2_2
                val layer = scope as GraphicsLayerScope
                val value = progress.value
                if (toggled) {
                    // Scale runs from 0.8 to 1.0 as progress goes from 0 to 1, so at 0.5 the scale
                    // is 0.9, while alpha tracks progress directly.
                    val scale = 0.2f * value + 0.8f
                    layer.scaleX = scale
                    layer.scaleY = scale
                    layer.alpha = value
                } else {
                    val width = d3.h_2.a((windowInfo as h2.w1_2).a())
                    // At progress 0 the offset is the full density times width and it shrinks to 0
                    // at progress 1; for example, density 2, width 360 and progress 0.25 give 540.
                    layer.translationX = layer.density * width * (1f - value)
                    layer.alpha = 1f
                }
            }
            else -> {
                val pagerState = state as z.z_2
                val coroutineScope = environment as CoroutineScope
                val receiver = scope as o2.x_2

                // Each branch registers two entries, and each entry's z.l_2 shares the same pager
                // state and scope but gets its own index, 0 through 3.
                if (toggled) {
                    receiver.a(o2.k_2.y, o2.a_2(null, z.l_2(pagerState, coroutineScope, 0)))
                    receiver.a(o2.k_2.A, o2.a_2(null, z.l_2(pagerState, coroutineScope, 1)))
                } else {
                    receiver.a(o2.k_2.z, o2.a_2(null, z.l_2(pagerState, coroutineScope, 2)))
                    receiver.a(o2.k_2.B, o2.a_2(null, z.l_2(pagerState, coroutineScope, 3)))
                }
            }
        }
    }
}
