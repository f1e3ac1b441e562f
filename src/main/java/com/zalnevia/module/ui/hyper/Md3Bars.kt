/*
 * Draws the MD3 top bar through SmallTopAppBar, with an empty navigation icon and the theme's
 * background color.
 */
package com.zalnevia.module.ui.hyper

import androidx.compose.runtime.Composable
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.SmallTopAppBar
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** Top bar for the MD3 style. */
@Composable
fun Md3TopBar(
    title: String,
    scrollBehavior: ScrollBehavior = MiuixScrollBehavior(),
) {
    SmallTopAppBar(
        title = title,
        color = MiuixTheme.colorScheme.background,
        navigationIcon = {},
        scrollBehavior = scrollBehavior,
    )
}
