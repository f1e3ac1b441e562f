/*
 * Invoked as a no-argument callback, it copies captured values into the shared state d: the flag
 * e, three callbacks, and the current, back and forward entries read from j. It then passes d to
 * the listener at d.g.b, and returns the unit value m_2.a.
 */
package e4

import d4.h_2
import y4.m_2

/**
 * Applies the captured settings and the current, back and forward info to [d].
 */
class c_2(
    @JvmField val d: a_2,
    @JvmField val e: Boolean,
    @JvmField val f: m5.a_2,
    @JvmField val g: m5.a_2,
    @JvmField val h: m5.a_2,
    @JvmField val i: m5.a_2,
    @JvmField val j: e_2,
) : m5.a_2 {
    @Suppress("UNCHECKED_CAST")
    override fun a(): Any {
        val state = d
        // The listener's b() runs only when the flag actually changes, so repeated calls with the
        // same e notify nothing here.
        if (state.f != e) {
            state.f = e
            val supervisor = state.g
            val listener = supervisor?.b
            listener?.b()
        }
        state.i = f
        state.g(g)
        state.j = h
        state.k = i

        val historySource = j
        val currentInfo = historySource.c.value as h_2
        val backInfo = historySource.b.value as List<h_2>
        val forwardInfo = historySource.d.value as List<h_2>

        state.a = currentInfo
        state.b = backInfo
        state.c = forwardInfo
        val supervisor = state.g
        val listener = supervisor?.b
        listener?.d(state)

        return m_2.a
    }
}
