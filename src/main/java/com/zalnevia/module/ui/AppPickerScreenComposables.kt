/*
 * Provides small pieces of the app-picker UI. The first is a back-arrow icon whose vector is built
 * on first use and kept in a file-level cache. The other two are LazyListScope helpers that each
 * add one muted status line to a list. These helpers run inside a lazy-list builder, while
 * BackArrowIcon is a composable.
 */
package com.zalnevia.module.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Stays null until the first backIcon() call, then holds that ImageVector; nothing in this file
 * clears it.
 */
private var backIconCache: ImageVector? = null

/** Back arrow vector, built on first use and reused afterwards. */
private fun backIcon(): ImageVector {
    // Copying the field into a local lets the null check smart-cast it.
    val cached = backIconCache
    if (cached != null) return cached
    // It draws at 24dp over a 1330.8-unit square viewport, so one path unit is about 0.018dp.
    val icon = ImageVector.Builder("Back.Regular", 24.dp, 24.dp, 1330.8f, 1330.8f).apply {
        // The path is drawn y-up; the group flips it into view coordinates.
        group(scaleX = 1.0f, scaleY = -1.0f, translationY = 1330.8f) {
            // With scaleY -1 and translationY equal to the viewport height, a point at y shows at
            // 1330.8 − y, so the shaft edge at 622.4 lands at 708.4.
            path(fill = SolidColor(Color.Black)) {
                moveTo(255.9f, 622.4f); horizontalLineTo(1187.9f); quadTo(1203.9f, 622.4f, 1211.9f, 630.4f); quadTo(1219.9f, 638.4f, 1219.9f, 653.4f)
                verticalLineTo(680.4f); quadTo(1219.9f, 693.4f, 1211.4f, 700.9f); quadTo(1202.9f, 708.4f, 1187.9f, 708.4f)
                horizontalLineTo(255.9f); lineTo(539.9f, 992.4f); quadTo(549.9f, 1002.4f, 549.9f, 1012.4f); quadTo(549.9f, 1022.4f, 537.9f, 1034.4f)
                lineTo(520.9f, 1051.4f); quadTo(508.9f, 1063.4f, 498.9f, 1063.4f); quadTo(488.9f, 1063.4f, 476.9f, 1051.4f)
                lineTo(129.9f, 703.4f); quadTo(111.9f, 685.4f, 111.4f, 665.9f); quadTo(110.9f, 646.4f, 130.9f, 626.4f)
                lineTo(476.9f, 280.4f); quadTo(488.9f, 268.4f, 498.4f, 267.9f); quadTo(507.9f, 267.4f, 520.9f, 280.4f)
                lineTo(539.9f, 299.4f); quadTo(550.9f, 310.4f, 550.9f, 318.9f); quadTo(550.9f, 327.4f, 538.9f, 339.4f); close()
            }
        }
    }.build()
    backIconCache = icon
    return icon
}

@Composable
internal fun BackArrowIcon() {
    Icon(backIcon(), "返回")
}

/**
 * Adds exactly one unkeyed item, so the caller chooses when to emit it; noMatchAppsItem uses the
 * same styling.
 */
internal fun LazyListScope.loadingAppsItem() {
    item {
        Text(
            text = "正在加载应用列表…",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
            color = MiuixTheme.colorScheme.onSurfaceVariantActions,
            fontSize = 13.sp,
        )
    }
}

internal fun LazyListScope.noMatchAppsItem() {
    item {
        Text(
            text = "没有匹配的应用",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
            color = MiuixTheme.colorScheme.onSurfaceVariantActions,
            fontSize = 13.sp,
        )
    }
}
