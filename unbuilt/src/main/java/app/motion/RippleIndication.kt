/*
 * Creates a RippleNode with the stored color for each interaction source; equality compares colors
 * through m1.t_2.c, and the hash uses only the color.
 */
package app.motion

class RippleIndication(
    val color: Long,
) : p.v0_2 {

    override fun a(interactionSource: t.j_2): g2.g_2 {
        return RippleNode(interactionSource, color)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RippleIndication) return false
        if (!m1.t_2.c(color, other.color)) return false
        return true
    }

    override fun hashCode(): Int {
        return color.hashCode()
    }
}
