/*
 * A closed set of two top-level screens, so a when over Screen can be exhaustive.
 */
package com.zalnevia.module.ui

/** 顶层全屏页面。 */
sealed class Screen {
    data object Main : Screen()
    data object Picker : Screen()
}
