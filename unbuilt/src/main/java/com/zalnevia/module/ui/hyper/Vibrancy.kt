/*
 * Extends b_2 with vibrancy, which passes the receiver and two fixed values to g_2.c.
 */
package com.zalnevia.module.ui.hyper

import h6.b_2
import h6.g_2

fun b_2.vibrancy() {
    val radius = 1f
    val dp = 1.5f
    g_2.c(this, radius, dp)
}
