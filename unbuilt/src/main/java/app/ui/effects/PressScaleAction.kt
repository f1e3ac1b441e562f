/*
 * Implements a one-argument callback with two modes, tagged by the private id that each public
 * constructor sets. Mode 0 changes a graphics layer in place and returns Unit. Mode 1 builds a
 * draw callback and returns whatever cacheScope.f gives back for it. The untyped primary and
 * secondary fields hold different types in each mode, and invoke casts them back.
 */
package app.ui.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.zalnevia.module.ui.MainScreenFunctionAdapter
import drawing.PressScaleCallback

/**
 * Depending on the constructor used, either scales or slides a graphics layer
 * by an animated progress, or builds a cached draw callback.
 */
class PressScaleAction private constructor(
    private val id: Int,
    private val spacing: Float,
    private val primary: Any,
    private val enabled: Boolean,
    private val secondary: Any
) : (Any) -> Any {

    /**
     * Mode 1 stores onPrimary as primary and onSecondary as secondary.
     */
    constructor(
        spacing: Float,
        onPrimary: () -> Unit,
        enabled: Boolean,
        onSecondary: () -> Unit
    ) : this(1, spacing, onPrimary, enabled, onSecondary)

    /**
     * The parameters come in a different order than the fields, so spacing moves to the second
     * slot while progress and width go to primary and secondary.
     */
    constructor(
        enabled: Boolean,
        progress: Animatable<Float, AnimationVector1D>,
        width: MutableIntState,
        spacing: Float
    ) : this(0, spacing, progress, enabled, width)

    override fun invoke(scope: Any): Any {
        when (id) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val progress = primary as Animatable<Float, AnimationVector1D>

                val width = secondary as MutableIntState

                val layer = scope as GraphicsLayerScope

                if (enabled) {
                    // Shrinks the layer by up to 20 percent: progress 0 gives scale 1.0, 0.5 gives
                    // 0.9 and 1 gives 0.8.
                    val scale = 1f - (progress.value * 0.2f)
                    layer.scaleX = scale
                    layer.scaleY = scale
                } else {
                    // Falls back to a fixed distance until the width is known
                    val distance = if (width.intValue > 0) {
                        width.intValue + spacing
                    } else {
                        500f
                    }
                    // With width 300 and spacing 16 the distance is 316, so progress 0.5 moves the
                    // layer by 158; a width of zero or less uses 500 instead.
                    layer.translationX = progress.value * distance
                }
                // Unit is returned only because invoke's return type is Any.
                return Unit
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val onPrimary = primary as () -> Unit

                @Suppress("UNCHECKED_CAST")
                val onSecondary = secondary as () -> Unit

                val cacheScope = scope as j1.c_2

                // In this mode spacing is the first constructor argument, and it multiplies the
                // value that cacheScope.g() returns.
                val heightPx = cacheScope.g() * spacing
                val path = m1.k_2.a()
                // A new path and callback are created each time invoke runs in this mode, and the
                // callback captures both lambdas and the enabled flag.
                val onDrawBehind = PressScaleCallback(
                    onPrimary,
                    heightPx,
                    path,
                    enabled,
                    onSecondary
                )
                // The callback is wrapped in an adapter with tag 3 and passed to cacheScope.f, and
                // the result of that call becomes the return value.
                return cacheScope.f(MainScreenFunctionAdapter(
                    onDrawBehind,
                    3
                ))
            }
        }
    }
}
