/*
 * Holds fixed text pieces for the main screen. LazyListScope helpers each add one list item,
 * either a SectionTitle heading or a full-width Card. ColumnScope composables fill such a Card
 * with one muted 12sp hint. The Card helpers call those content functions inside Card's content
 * lambda, which supplies the ColumnScope receiver they need.
 */
package com.zalnevia.module.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnevia.module.ui.hyper.SectionTitle
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Each title helper emits exactly one item holding a single fixed heading.
 */
internal fun LazyListScope.targetAppsSectionItem() { item { SectionTitle("目标应用") } }
internal fun LazyListScope.vpnClientSectionItem() { item { SectionTitle("VPN 客户端") } }
internal fun LazyListScope.closeOnOpenSectionItem() { item { SectionTitle("打开时关闭 VPN") } }

internal fun LazyListScope.autoConnectCardItem() {
    item { Card(modifier = Modifier.fillMaxWidth()) { autoConnectCardContent() } }
}

internal fun LazyListScope.appListEmptyMatchItem() {
    item { AppListEmptyMatch() }
}

/**
 * All three card contents share 18dp by 14dp padding and 12sp text, so the hints line up inside
 * their cards.
 */
@Composable
internal fun ColumnScope.noSelectionCardContent() {
    Text(
        text = "还没有选择应用。打开列表里的应用时会立即断开 VPN。",
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
        color = MiuixTheme.colorScheme.onSurfaceVariantActions,
        fontSize = 12.sp,
    )
}

@Composable
internal fun ColumnScope.noMatchCardContent() {
    Text(
        text = "没有匹配的应用",
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
        color = MiuixTheme.colorScheme.onSurfaceVariantActions,
        fontSize = 12.sp,
    )
}

/**
 * It has the same layout as noSelectionCardContent; only the message differs, and it speaks of
 * connecting the VPN rather than disconnecting it.
 */
@Composable
internal fun ColumnScope.autoConnectCardContent() {
    Text(
        text = "还没有选择应用。打开列表里的应用时会自动连接 VPN。",
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
        color = MiuixTheme.colorScheme.onSurfaceVariantActions,
        fontSize = 12.sp,
    )
}

/**
 * Mirrors autoConnectCardItem, but the card holds the no-selection hint instead.
 */
internal fun LazyListScope.noSelectionItem() {
    item { Card(modifier = Modifier.fillMaxWidth()) { noSelectionCardContent() } }
}
