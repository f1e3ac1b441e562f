package com.zalnevia.module.ui.hyper

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tab entry: an icon (ImageVector) and its text label.
 */
data class LiquidGlassNavigationItem(
    val icon: ImageVector,
    val label: String
)
