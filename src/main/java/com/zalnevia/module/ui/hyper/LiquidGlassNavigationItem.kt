package com.zalnevia.module.ui.hyper

import t1.f_2

/**
 * One tab entry: an icon of type f_2 and its text label.
 */
data class LiquidGlassNavigationItem(
    val icon: f_2,
    val label: String
)
