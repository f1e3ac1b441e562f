/*
 * Binds one y0_2 holder to a single-argument callback. Depending on branch, it forwards the holder
 * and the argument to a screen function, writes the argument into the holder, or calls whatever
 * function the holder currently contains. Because value is read on every invoke, replacing the
 * holder's content changes later calls without needing a new instance.
 */
package com.zalnevia.module.ui

import e2.s_2
import p0.y0_2

/**
 * One-argument lambda bound to a single state holder; [branch] selects which body runs.
 */
class StateUpdateLambda(
    @JvmField val stateHolder: y0_2,
    @JvmField val branch: Int,
) : m5.c_2 {
    override fun invoke(p1: Any?): Any? {
        val unit = y4.m_2.a
        return when (branch) {
            0 -> AppPickerScreenKt.updateSearchQuery(stateHolder, p1 as String)
            1 -> MainScreenKt.setTextState(stateHolder, p1 as String)
            2 -> MainScreenKt.onSearchChanged(stateHolder, p1 as String)
            3 -> MainScreenKt.onAppsFilter(stateHolder, p1 as Set<*>)
            4 -> MainScreenKt.onSsidInputSubmit(stateHolder, p1 as Set<*>)
            5 -> MainScreenKt.onMainScreenText(stateHolder, p1 as String)
            6 -> MainScreenKt.onTextInputChanged(stateHolder, p1 as String)
            // Branches 7, 8, 14 and the else case cast value to a function on every call, so a
            // holder containing anything else fails with ClassCastException.
            7 -> {
                (stateHolder.value as m5.c_2).invoke(p1 as l1.b_2?)
                unit
            }
            8 -> {
                (stateHolder.value as m5.c_2).invoke(p1 as o1.c_2)
                unit
            }
            9 -> {
                // Branches 9, 10 and 11 are identical. Branch 9 is the one ScreenContentLambda
                // case 7 passes to e2.e_2.m.
                stateHolder.value = p1 as s_2?
                unit
            }
            10 -> {
                stateHolder.value = p1 as s_2?
                unit
            }
            11 -> {
                stateHolder.value = p1 as s_2?
                unit
            }
            12 -> {
                val semantics = p1 as o2.x_2
                // The Dismiss action reads stateHolder through StateSupplier2 branch 18 only when
                // the action is invoked.
                val dismissAction = StateSupplier2(stateHolder, 18)
                o2.v_2.a
                semantics.a(o2.k_2.b, o2.a_2("Dismiss", dismissAction))
                unit
            }
            13 -> {
                // The argument is only type-checked, and a null action in the holder makes this
                // case do nothing.
                p1 as l1.b_2?
                val action = stateHolder.value as m5.a_2?
                action?.a()
                unit
            }
            14 -> {
                val fraction = p1 as Float
                (stateHolder.value as m5.c_2).invoke(fraction)
                unit
            }
            else -> {
                // Unlike branch 14, the result is converted to Float and returned instead of
                // y4.m_2.a.
                val fraction = p1 as Float
                ((stateHolder.value as m5.c_2).invoke(fraction) as Number).toFloat()
            }
        }
    }
}
