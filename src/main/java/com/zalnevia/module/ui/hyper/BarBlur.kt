/*
 * The blur host, backdrop and blurred bar that the screens wrap their bars and content in. This
 * build has no backdrop-blur library, so each one is a plain container around its content.
 */
package com.zalnevia.module.ui.hyper

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BarBlurHost(topBar: Boolean, bottomBar: Boolean, enabled: Boolean, content: @Composable () -> Unit) {
    Box { content() }
}

@Composable
fun BarBackdropContent(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(modifier) { content() }
}

@Composable
fun BlurredBar(enabled: Boolean, content: @Composable () -> Unit) {
    Box { content() }
}
