/*
 * Calls drawScope.f() first, then paints color at the size from drawScope.d.a() with the alpha
 * read from alphaAnimation, skipping the paint when alpha is zero or below. Attaching launches a
 * coroutine in the node's scope.
 */
package app.motion

import w5.g1_2

class RippleNode(
    val interactionSource: t.j_2,
    val color: Long,
) : f1.m_2(), g2.j_2 {

    var pressed: Boolean = false
    var hovered: Boolean = false
    var focused: Boolean = false
    var dragged: Boolean = false

    val alphaAnimation: n.c_2 = n.d_2.a(0f, 0.01f)

    var pendingJob: g1_2? = null
    var fadeJob: g1_2? = null

    override fun draw(scope: o1.c_2) {
        val drawScope = scope as g2.f0_2
        drawScope.f()

        val alpha = (alphaAnimation.d() as Number).toFloat()
        if (alpha > 0f) {
            val size = drawScope.d.a()
            o1.e_2.S0(scope, color, size, alpha, 0, 114)
        }
    }

    override fun onAttach() {
        w5.w_2.p(coroutineScope, null, a2.s0_2(this, null, 11), 3)
    }
}
