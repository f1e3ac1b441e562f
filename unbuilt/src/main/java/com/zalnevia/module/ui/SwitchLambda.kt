/*
 * Single-argument callback. For branch 0 it passes the stored AppState, the enabled flag and the
 * new Boolean to MainScreenKt.settingsSwitch; for any other branch it fills the o2.x_2 argument
 * from the stored q2.a_2 value.
 */
package com.zalnevia.module.ui

import o2.t_2

class SwitchLambda(
    @JvmField val branch: Int,
    @JvmField val payload: Any?,
    @JvmField val enabled: Boolean,
) : m5.c_2 {
    override fun invoke(p1: Any?): Any? =
        when (branch) {
            0 -> MainScreenKt.settingsSwitch(
                payload as AppState,
                enabled,
                p1 as Boolean,
            )
            else -> {
                val toggleState = payload as q2.a_2
                val semantics = p1 as o2.x_2
                // These two calls run before the enabled check, so enabled and disabled toggles
                // both receive them.
                o2.v_2.f(semantics, 1)
                o2.v_2.h(semantics, toggleState)
                val unit = y4.m_2.a
                // Disabled toggles get the disabled semantics flag.
                if (!enabled) {
                    semantics.a(t_2.j, unit)
                }
                unit
            }
        }
}
