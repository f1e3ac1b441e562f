/*
 * Maps a value to a result according to a fixed integer case, used as a one-argument function.
 * Several cases cast the argument and return Unit, or return a member of it, such as drawing
 * content or observing reads. The rest convert geometry and unit types to and from animation
 * vectors: 1D for Float, Int and Dp; 2D for packed offsets and sizes; 4D for Rect. A wrong
 * argument type fails with a ClassCastException.
 */
package app.backdrop

import animation.AnimationVector1D
import animation.AnimationVector2D
import animation.AnimationVector4D
import animation.AnimationVectorHolder
import drawing.ContentDrawScope
import geometry.Offset
import geometry.Rect
import geometry.Size
import layout.MeasureScope
import motion.UnspecifiedHolder
import semantics.SemanticsConfig
import tree.LayoutNode
import tree.ObserverNode
import unit.Dp
import unit.DpOffset
import unit.IntOffset
import unit.IntSize
import window.WindowBoundsInfo
import windowlayout.WindowLayoutInfo

class ConverterSwitch : (Any?) -> Any? {
    /**
     * Chooses the branch in invoke; values outside 0 to 28 fall to the MeasureScope cast.
     */
    val kind: Int

    // The argument is ignored; this constructor always selects case 2.
    constructor(variant: Int) {
        kind = 2
    }

    /**
     * The marker byte is unused and only gives this constructor a different signature from the
     * single-Int one.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
    }

    override fun invoke(o: Any?): Any? {
        val kind = this.kind
        return when (kind) {
            0 -> {
                (o as ContentDrawScope).drawContent()
                Unit
            }
            1 -> {
                o as LayoutNode
                Unit
            }
            // Returns whatever observeReads returns, not Unit.
            2 -> (o as ObserverNode).observeReads()
            3 -> {
                o as List<*>
                Unit
            }
            4 -> {
                o as SemanticsConfig
                Unit
            }
            5 -> {
                o as AnimationVectorHolder
                Unit
            }
            6 -> {
                val floatValue = o as Float
                AnimationVector1D(floatValue)
            }
            7 -> {
                val intValue = o as Int
                AnimationVector1D(intValue.toFloat())
            }
            // toInt truncates toward zero, so 2.9f becomes 2 and -2.9f becomes -2.
            8 -> (o as AnimationVector1D).value.toInt()
            9 -> {
                val dp = o as Dp
                AnimationVector1D(dp.value)
            }
            10 -> {
                val value = (o as AnimationVector1D).value
                Dp(value)
            }
            11 -> {
                val offset = o as DpOffset
                // The high 32 bits hold the raw bits of the first float and the low 32 bits hold
                // the second, so both components go through Float.fromBits unchanged.
                AnimationVector2D(
                    Float.fromBits((offset.packedValue shr 32).toInt()),
                    Float.fromBits((0xffffffffL and offset.packedValue).toInt())
                )
            }
            12 -> {
                val vector = o as AnimationVector2D
                // The mask on the second value is needed because a negative float's bits
                // sign-extend in toLong and would otherwise overwrite the high half.
                val packed = (vector.v1.toRawBits().toLong() shl 32) or (0xffffffffL and vector.v2.toRawBits().toLong())
                DpOffset(packed)
            }
            13 -> {
                val size = o as Size
                AnimationVector2D(
                    Float.fromBits((size.packedValue shr 32).toInt()),
                    Float.fromBits((0xffffffffL and size.packedValue).toInt())
                )
            }
            14 -> {
                val vector = o as AnimationVector2D
                val packed = (vector.v1.toRawBits().toLong() shl 32) or (0xffffffffL and vector.v2.toRawBits().toLong())
                Size(packed)
            }
            15 -> {
                val offset = o as Offset
                AnimationVector2D(
                    Float.fromBits((offset.packedValue shr 32).toInt()),
                    Float.fromBits((0xffffffffL and offset.packedValue).toInt())
                )
            }
            16 -> {
                val vector = o as AnimationVector2D
                val packed = (vector.v1.toRawBits().toLong() shl 32) or (0xffffffffL and vector.v2.toRawBits().toLong())
                Offset(packed)
            }
            17 -> {
                val offset = o as IntOffset
                val packed = offset.packedValue
                // Integer components are read directly, not as float bits: the high half is x and
                // the low half is y, each converted to Float.
                AnimationVector2D((packed shr 32).toInt().toFloat(), (packed and 0xffffffffL).toInt().toFloat())
            }
            18 -> {
                val vector = o as AnimationVector2D
                // Rounds to the nearest integer, for example (2.6f, -1.4f) packs as x 3 and y -1;
                // masking keeps y's sign extension out of the x half.
                val packed = (Math.round(vector.v1).toLong() shl 32) or (0xffffffffL and Math.round(vector.v2).toLong())
                IntOffset(packed)
            }
            19 -> {
                val size = o as IntSize
                val packed = size.packedValue
                AnimationVector2D((packed shr 32).toInt().toFloat(), (packed and 0xffffffffL).toInt().toFloat())
            }
            20 -> {
                // Negative components are clamped to zero.
                val vector = o as AnimationVector2D
                val round = Math.round(vector.v1)
                val width = if (round < 0) 0 else round
                val round1 = Math.round(vector.v2)
                val height = if (round1 >= 0) round1 else 0
                // Width goes in the high half and height in the low half, so (-3.2f, 4.6f) becomes
                // width 0 and height 5.
                IntSize((height.toLong() and 0xffffffffL) or (width.toLong() shl 32))
            }
            21 -> {
                val rect = o as Rect
                AnimationVector4D(rect.left, rect.top, rect.right, rect.bottom)
            }
            22 -> {
                val vector = o as AnimationVector4D
                Rect(vector.v1, vector.v2, vector.v3, vector.v4)
            }
            23 -> (o as AnimationVector1D).value
            24 -> (o as WindowBoundsInfo).value
            25 -> {
                val bounds = (o as WindowBoundsInfo).bounds
                // Returns the height of the window bounds rather than the bounds themselves.
                bounds.bottom - bounds.top
            }
            26 -> {
                val info = o as WindowLayoutInfo
                // Passes the layout info through unchanged.
                info
            }
            27 -> {
                // Unspecified offsets map to the shared unspecified vector.
                val offset = o as Offset
                val packed = offset.packedValue
                // The mask clears the sign bit of each half before comparing, so sign variants of
                // the unspecified pattern also count as unspecified.
                if ((0x7fffffff7fffffffL and packed) != 9205357640488583168L)
                    AnimationVector2D(
                        Float.fromBits((packed shr 32).toInt()),
                        Float.fromBits((offset.packedValue and 0xffffffffL).toInt())
                    )
                else UnspecifiedHolder.VECTOR
            }
            28 -> {
                val vector = o as AnimationVector2D
                val packed = (vector.v1.toRawBits().toLong() shl 32) or (0xffffffffL and vector.v2.toRawBits().toLong())
                Offset(packed)
            }
            else -> {
                o as MeasureScope
                Unit
            }
        }
    }
}
