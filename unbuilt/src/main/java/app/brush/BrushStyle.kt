/*
 * Holds a brush together with an alpha; equals, hashCode and toString use only those two, so color
 * plays no part in equality.
 */
package app.brush

import m1.p_2
import m1.q0_2
import m1.t_2

class BrushStyle(shader: q0_2, override val alpha: Float) : BrushSpec {

    override val brush: p_2 = shader
    override val color: Long
        get() = t_2.h

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrushStyle) return false
        if (brush != other.brush) return false
        // compareTo treats NaN as equal to itself and 0f as different from -0f, which keeps
        // equality consistent with Float.hashCode.
        if (alpha.compareTo(other.alpha) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = brush.hashCode()
        result = 31 * result + alpha.hashCode()
        return result
    }

    override fun toString(): String {
        return "BrushStyle(value=$brush, alpha=$alpha)"
    }

}
