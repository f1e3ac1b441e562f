/*
 * Renders a full-screen app chooser driven by the shared AppState. It reads state.apps,
 * state.pickerMode and state.pickerSelection, filters and sorts the apps by a local search query,
 * and lays out the search field, an optional preset card and the app cards inside a PageList. Row
 * taps call state.toggleSelection. In modes 1 and 4 each tap also calls state.confirmPicker, while
 * the other modes let the user tick several apps and finish with the top-bar button. AppRow draws
 * one app with its icon or a letter tile and, when asked, a display-only checkbox.
 */
package com.zalnevia.module.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnevia.module.apps.AppInfo
import com.zalnevia.module.ui.hyper.BarBackdropContent
import com.zalnevia.module.ui.hyper.BarBlurHost
import com.zalnevia.module.ui.hyper.IslandTopBar
import com.zalnevia.module.ui.hyper.PageList
import com.zalnevia.module.ui.hyper.SectionTitle
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Checkbox
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.icons.useful.Back
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * The screen keeps only the search text itself; every selection change goes through
 * state.toggleSelection, and recomposition picks the new pickerSelection back up from AppState.
 */
@Composable
fun AppPickerScreen(state: AppState) {
    // The handler is registered disabled, so the system back gesture does not run closePicker
    // here; MainActivity's back callback closes the picker instead.
    BackHandler(enabled = false) { state.closePicker() }
    // Held with remember, so the query is cleared whenever the picker leaves composition and is
    // shown again; it is never written into AppState.
    var query by remember { mutableStateOf("") }
    // pickerMode 1 selects the VPN client and 4 a rule's client, 2 selects the apps that turn the
    // VPN off; any other value (3 is a rule's targets) falls through to the target-app picker.
    val isVpnMode = state.pickerMode == 1 || state.pickerMode == 4
    // Mode 2 is the only mode that shows the explanatory text under the search box; every mode
    // other than 1 and 4 uses the checkbox layout with separate user and system cards.
    val isClientMode = state.pickerMode == 2

    // Mode 4 must be tested before isVpnMode, because isVpnMode is also true for 4; swapping the
    // first two branches would give mode 4 the mode-1 title.
    val title = when {
        state.pickerMode == 4 -> "选择客户端"
        isVpnMode -> "选择默认 VPN"
        isClientMode -> "打开时关闭 VPN"
        else -> "选择目标应用"
    }

    // Recomputed when the app list, query, VPN flag or selection changes, so a newly ticked app
    // moves into the selected group on the next frame.
    val filtered = remember(state.apps, query, isVpnMode, state.pickerSelection) {
        // Trimming and lowercasing make the match case-insensitive: a query of "  MAP " becomes
        // "map" and matches any label or package containing it, and a query of only spaces shows
        // every app.
        val needle = query.trim().lowercase()
        val base = if (needle.isEmpty()) state.apps
        else state.apps.filter {
            it.label.lowercase().contains(needle) ||
                it.packageName.lowercase().contains(needle)
        }
        // Already-selected apps come first; in VPN mode, apps that declare a
        // VpnService come next. The sort is stable, so the original order
        // within each group is kept.
        base.sortedWith(
            compareBy<AppInfo> { if (it.packageName in state.pickerSelection) 0 else 1 }.thenBy {
                // Booleans sort false before true, so apps with likelyVpn get key false and rank
                // first. Outside VPN mode every app gets false, so only the selection key orders
                // them. A selected non-VPN app still beats an unselected VPN app, because the
                // first key decides.
                if (isVpnMode) !it.likelyVpn else false
            },
        )
    }

    // The same behavior object goes to both IslandTopBar and PageList, so the bar and the list
    // share one scroll state.
    val scrollBehavior = MiuixScrollBehavior()

    BarBlurHost(true, true, true) {
        Scaffold(
            topBar = {
                IslandTopBar(
                    title,
                    scrollBehavior,
                    navigationIcon = {
                        IconButton(onClick = { state.closePicker() }) {
                            Icon(
                                imageVector = MiuixIcons.Useful.Back,
                                contentDescription = "关闭",
                            )
                        }
                    },
                    actions = {
                        TextButton(
                            text = "完成",
                            onClick = { state.confirmPicker() },
                        )
                    },
                )
            },
            containerColor = MiuixTheme.colorScheme.background,
        ) { padding ->
            BarBackdropContent(Modifier.fillMaxSize()) {
                PageList(scrollBehavior, padding, 0.dp) {
                    // The search field is always the first item, so it stays reachable even when
                    // no app matches the query.
                    item {
                        TextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                            label = "搜索应用",
                        )
                        if (isClientMode) {
                            Text(
                                text = "打开这些应用时，如果 VPN 正在连接就自动断开，并在它们退出前保持关闭。与「目标应用」重叠时以关闭为准。",
                                modifier = Modifier.padding(horizontal = 4.dp),
                                color = MiuixTheme.colorScheme.onSurfaceVariantActions,
                                fontSize = 12.sp,
                            )
                        }
                    }

                    // Installed presets are shown only in VPN mode and only
                    // while the search box is empty.
                    if (isVpnMode && query.isBlank()) {
                        // This is not remembered and is built from the full app list rather than
                        // from filtered, so it runs on every recomposition of this block.
                        val installed = VpnClientPresets.installed(state.apps.map { it.packageName })
                        if (installed.isNotEmpty()) {
                            item {
                                SectionTitle("已安装的常见客户端")
                                Card(modifier = Modifier.fillMaxWidth()) {
                                    for (preset in installed) {
                                        // A preset with no AppInfo in state.apps is skipped rather
                                        // than drawn without data.
                                        val info = state.apps.firstOrNull { it.packageName == preset.packageName } ?: continue
                                        val selected = preset.packageName in state.pickerSelection
                                        // These apps also appear again in the full list below. The
                                        // row hides its checkbox because a tap confirms at once,
                                        // so the selected value passed here draws nothing.
                                        AppRow(
                                            info = info,
                                            selected = selected,
                                            showCheckbox = false,
                                            onClick = {
                                                // VPN mode toggles + confirms in one tap.
                                                state.toggleSelection(preset.packageName)
                                                state.confirmPicker()
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // The loading text shows only while no apps exist yet. During a reload the old
                    // list stays visible, and while loading an empty list the no-match text is
                    // suppressed.
                    if (state.appsLoading && state.apps.isEmpty()) {
                        item {
                            Text(text = "正在加载应用…")
                        }
                    } else if (filtered.isEmpty()) {
                        item {
                            Text(text = "没有匹配的应用")
                        }
                    }

                    // VPN mode lists every match in one card; the other modes
                    // split user apps and system apps into separate cards.
                    val userApps: List<AppInfo> = if (isVpnMode) {
                        filtered
                    } else {
                        filtered.filter { !it.isSystem }
                    }
                    val systemApps: List<AppInfo> = if (isVpnMode) {
                        emptyList()
                    } else {
                        filtered.filter { it.isSystem }
                    }

                    // Because of the isVpnMode test, VPN mode always draws the card title, even
                    // with zero matches. Other modes drop the card entirely when no user app
                    // matches.
                    if (userApps.isNotEmpty() || isVpnMode) {
                        item {
                            SectionTitle(if (isVpnMode) "全部应用" else "应用")
                            Card(modifier = Modifier.fillMaxWidth()) {
                                for (info in userApps) {
                                    // The checkbox is hidden in VPN mode because the tap confirms
                                    // immediately, leaving nothing to tick.
                                    AppRow(info, info.packageName in state.pickerSelection, !isVpnMode, onClick = {
                                        state.toggleSelection(info.packageName)
                                        // In VPN mode, tapping an app picks it and confirms right away.
                                        if (isVpnMode) state.confirmPicker()
                                    })
                                }
                            }
                        }
                    }
                    if (systemApps.isNotEmpty()) {
                        item {
                            SectionTitle("系统应用")
                            Card(modifier = Modifier.fillMaxWidth()) {
                                for (info in systemApps) {
                                    // System apps exist only outside VPN mode, so these rows
                                    // always show a checkbox and never confirm on tap; the top-bar
                                    // button finishes the choice.
                                    AppRow(info, info.packageName in state.pickerSelection, true, onClick = {
                                        state.toggleSelection(info.packageName)
                                    })
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole row is the click target. The title is the label, and the summary is the package name,
 * with a VpnService note added when likelyVpn is set.
 */
@Composable
private fun AppRow(
    info: AppInfo,
    selected: Boolean,
    showCheckbox: Boolean,
    onClick: () -> Unit,
) {
    // A null result, meaning no bitmap is available, selects the letter tile below instead of an
    // image.
    val icon = rememberAppIcon(info.packageName, info.launchActivity)
    BasicComponent(
        title = info.label,
        summary = if (info.likelyVpn) "${info.packageName} · 支持 VpnService" else info.packageName,
        leftAction = {
            if (icon != null) {
                // Color.Unspecified leaves the bitmap's own colours untouched instead of applying
                // the theme tint.
                Icon(
                    bitmap = icon,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 10.dp).size(38.dp),
                    tint = Color.Unspecified,
                )
            } else {
                // Fallback: first letter of the label on a rounded tile.
                Box(
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(38.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(MiuixTheme.colorScheme.secondaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // An empty label yields "?", because firstOrNull returns null for an empty
                    // string.
                    Text(
                        text = info.label.firstOrNull()?.toString() ?: "?",
                        color = MiuixTheme.colorScheme.onSurfaceVariantActions,
                        fontSize = 16.sp,
                    )
                }
            }
        },
        rightActions = {
            if (showCheckbox) {
                // With onClick null the checkbox only displays the state; toggling happens through
                // the row's onClick, and the next recomposition passes the new selected value.
                Checkbox(
                    state = if (selected) ToggleableState.On else ToggleableState.Off,
                    onClick = null,
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
        },
        insideMargin = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
        onClick = onClick,
    )
}
