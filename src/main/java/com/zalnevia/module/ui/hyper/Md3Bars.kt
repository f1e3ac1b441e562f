/*
 * Draws the MD3 top bar through y_2.o, with an empty navigation icon and the color taken from
 * c_2.a's current value.
 */
package com.zalnevia.module.ui.hyper

import androidx.compose.runtime.Composable
import g6.o2_2
import g6.y_2
import u6.c_2

/** Top bar for the MD3 style. */
@Composable
fun Md3TopBar(
    title: String,
    scrollBehavior: o2_2 = y_2.h(),
) {
    y_2.o(
        title = title,
        color = c_2.a.current.g(),
        navigationIcon = {},
        scrollBehavior = scrollBehavior,
    )
}
