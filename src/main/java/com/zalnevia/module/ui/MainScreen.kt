/*
 * The main screen: two pages (home and settings) in a pager, switched by the bottom bar through
 * goToPage or by swiping when swipePaging is on. Home holds the status card, the first-run guide
 * and the three lists; settings holds the sections SettingsSearch names, filtered by its search
 * field. Every change goes through AppState.
 */
package com.zalnevia.module.ui

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnevia.module.BuildConfig
import com.zalnevia.module.Config
import com.zalnevia.module.LauncherIcon
import com.zalnevia.module.ui.hyper.BarBackdropContent
import com.zalnevia.module.ui.hyper.BarBlurHost
import com.zalnevia.module.ui.hyper.BlurredBar
import com.zalnevia.module.ui.hyper.IslandTopBar
import com.zalnevia.module.ui.hyper.LiquidGlassNavigationItem
import com.zalnevia.module.ui.hyper.PageList
import com.zalnevia.module.ui.hyper.SectionTitle
import com.zalnevia.module.ui.hyper.SettingsAction
import com.zalnevia.module.ui.hyper.SettingsActionWithArrow
import com.zalnevia.module.ui.hyper.SettingsSwitch
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun MainScreen(state: AppState) {
    val scope = rememberCoroutineScope()
    val pagerState = rememberPagerState { 2 }
    val scrollBehavior = MiuixScrollBehavior()
    val pages = listOf(LiquidGlassNavigationItem(Icons.Filled.Home, "首页"), LiquidGlassNavigationItem(Icons.Filled.Settings, "设置"))
    val floating = floatingBarOf(state.config, isMd3())
    BarBlurHost(true, true, true) {
        Scaffold(
            topBar = { IslandTopBar(if (pagerState.currentPage == 0) "ZalneVia" else "设置", scrollBehavior) },
            bottomBar = {
                BlurredBar(true) {
                    NavigationBar(if (floating) Modifier.padding(horizontal = 48.dp, vertical = 12.dp).clip(RoundedCornerShape(28.dp)) else Modifier) {
                        pages.forEachIndexed { index, item ->
                            NavigationBarItem(
                                selected = pagerState.currentPage == index,
                                onClick = { scope.launch { goToPage(state, pagerState, index) } },
                                icon = { Icon(item.icon, contentDescription = null) },
                                label = { Text(item.label) },
                            )
                        }
                    }
                }
            },
        ) { padding ->
            BarBackdropContent(Modifier.fillMaxSize()) {
                HorizontalPager(pagerState, userScrollEnabled = state.config.swipePaging) { page ->
                    if (page == 0) HomePage(state, scrollBehavior, padding) else SettingsPage(state, scrollBehavior, padding)
                }
            }
        }
    }
}

/** The hint card shown when a search over a list matches none of its apps. */
@Composable
fun AppListEmptyMatch() {
    Card(modifier = Modifier.fillMaxWidth()) { noMatchCardContent() }
}

@Composable
private fun HomePage(state: AppState, scrollBehavior: ScrollBehavior, padding: PaddingValues) {
    val config = state.config
    val diag = state.diagnostics
    // Removed entries, package to true for the target list and false for close-on-open.
    var undo by remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    var targetQuery by remember { mutableStateOf("") }
    var offQuery by remember { mutableStateOf("") }
    val steps = FirstRunGuide.steps(
        diag.moduleState, config.vpnPackage, config.targets.size, config.wifiOn.size + config.wifiOff.size,
        diag.vpnConnected || diag.lastOnAt > 0L,
    )
    PageList(scrollBehavior, padding, padding.calculateBottomPadding(), onRefresh = { state.refreshDiagnostics() }) {
        item { StatusCard(state) }
        if (!FirstRunGuide.isComplete(steps)) item { GuideCard(steps) }
        if (undo.isNotEmpty()) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    BasicComponent(
                        title = "已移除 " + UndoPolicy.label(undo, state.labelOf(undo.keys.first())),
                        rightActions = {
                            TextButton("撤销", {
                                val c = state.config
                                state.save(c.copy(targets = c.targets + undo.filterValues { it }.keys, offTargets = c.offTargets + undo.filterValues { !it }.keys))
                                undo = emptyMap()
                            })
                        },
                    )
                }
            }
        }
        targetAppsSectionItem()
        appListItems(state, config.targets, targetQuery, { targetQuery = it }, { autoConnectCardItem() }, AppState.MODE_MULTI) { pkg ->
            state.save(state.config.copy(targets = state.config.targets - pkg))
            undo = UndoPolicy.merge(undo, setOf(pkg), true)
        }
        vpnClientSectionItem()
        item {
            val pkg = config.vpnPackage
            Card(Modifier.fillMaxWidth()) {
                SettingsActionWithArrow(
                    if (pkg.isEmpty()) "选择 VPN 客户端" else VpnClientPresets.nameOf(pkg) ?: state.labelOf(pkg),
                    subtitle = pkg.ifEmpty { "未选择" },
                ) { state.openPicker(AppState.MODE_SINGLE) }
            }
        }
        closeOnOpenSectionItem()
        appListItems(state, config.offTargets, offQuery, { offQuery = it }, { noSelectionItem() }, AppState.MODE_OFF) { pkg ->
            state.save(state.config.copy(offTargets = state.config.offTargets - pkg))
            undo = UndoPolicy.merge(undo, setOf(pkg), false)
        }
    }
}

/** One of the two app lists: search (from five entries), the entries, and the picker button. */
private fun LazyListScope.appListItems(
    state: AppState,
    packages: Set<String>,
    query: String,
    onQuery: (String) -> Unit,
    empty: LazyListScope.() -> Unit,
    pickerMode: Int,
    onRemove: (String) -> Unit,
) {
    // A hidden search field filters nothing, so a query typed before the list shrank is dropped.
    val searchShown = AppListPolicy.shouldShowSearch(packages.size)
    if (searchShown) {
        item { TextField(query, onQuery, Modifier.fillMaxWidth(), label = "搜索已选应用") }
    }
    val shown = AppListPolicy.display(packages, state.appLabelResolver(), if (searchShown) query else "", state.config.sortAppsByName)
    when {
        packages.isEmpty() -> empty()
        shown.isEmpty() -> appListEmptyMatchItem()
        else -> item {
            Card(Modifier.fillMaxWidth()) {
                for (pkg in shown) {
                    val icon = rememberAppIcon(pkg)
                    BasicComponent(
                        title = state.labelOf(pkg),
                        summary = pkg,
                        leftAction = { if (icon != null) Icon(icon, null, Modifier.padding(end = 10.dp).size(32.dp), Color.Unspecified) },
                        rightActions = { TextButton("移除", { onRemove(pkg) }) },
                    )
                }
            }
        }
    }
    item { AppButton("选择应用", { state.openPicker(pickerMode) }, Modifier.fillMaxWidth()) }
}

@Composable
private fun StatusCard(state: AppState) {
    val d = state.diagnostics
    val s = DiagnosticsPolicy.summarize(
        d.heartbeat, d.moduleVersion, BuildConfig.VERSION_CODE, d.paused, d.activeRule, d.ruleDetail,
        d.foreground, d.vpnConnected, d.network, d.log, System.currentTimeMillis(),
    )
    val colors = MiuixTheme.colorScheme
    val toneColor = when (s.actualTone) {
        DiagnosticsPolicy.Tone.NORMAL -> colors.primary
        DiagnosticsPolicy.Tone.WARN -> Color(0xFFF5A623)
        DiagnosticsPolicy.Tone.MUTED -> colors.onSurfaceVariantActions
    }
    AppCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(18.dp)) {
            Text(s.headline, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(s.subtitle, color = colors.onSurfaceVariantActions, fontSize = 12.sp)
            StatusLine("前台应用", s.foreground, colors.onBackground)
            StatusLine("当前规则", s.rule, colors.onBackground)
            StatusLine("VPN 状态", s.actual, toneColor)
            StatusLine("最近动作", s.lastAction, colors.onBackground)
            AppButton(if (d.paused) "恢复联动" else "暂停联动", { state.togglePause() }, Modifier.fillMaxWidth().padding(top = 8.dp))
        }
    }
}

@Composable
private fun StatusLine(key: String, value: String, color: Color) {
    Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.Top) {
        Text(key, Modifier.padding(end = 12.dp), color = MiuixTheme.colorScheme.onSurfaceVariantActions, fontSize = 13.sp)
        Text(value, color = color, fontSize = 13.sp)
    }
}

@Composable
private fun GuideCard(steps: List<FirstRunGuide.Step>) {
    AppCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(18.dp)) {
            Text("开始使用 · 还差 ${FirstRunGuide.remaining(steps)} 步", fontWeight = FontWeight.SemiBold)
            for (step in steps) {
                Text((if (step.done) "✓ " else "○ ") + step.title, Modifier.padding(top = 8.dp), fontSize = 14.sp)
                Text(step.detail, color = MiuixTheme.colorScheme.onSurfaceVariantActions, fontSize = 12.sp)
            }
        }
    }
}

/** A settings section: shown when the search is blank or SettingsSearch matched its title. */
private fun LazyListScope.section(shown: Set<String>?, title: String, card: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    if (shown != null && title !in shown) return
    item {
        SectionTitle(title)
        if (card) Card(Modifier.fillMaxWidth(), content = content) else Column(content = content)
    }
}

/** The dismiss mode over the two Booleans the engine reads. */
private fun dismissModeOf(c: Config): String = when {
    !c.disconnectOnTaskRemoved -> "all"
    c.disconnectOnAnyDismiss -> "any"
    else -> "current"
}

private fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

@Composable
private fun SettingsPage(state: AppState, scrollBehavior: ScrollBehavior, padding: PaddingValues) {
    val context = LocalContext.current
    val c = state.config
    var query by remember { mutableStateOf("") }
    var dialog by remember { mutableStateOf("") }
    val iconHidden = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { syncIconHidden(context, iconHidden) }
    val test = state.clientTest
    LaunchedEffect(test) {
        if (test?.status == "running") {
            delay(20_000L)
            state.markClientTestTimeout()
        }
    }
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) toast(context, if (state.exportConfig(uri)) "配置已导出" else "导出失败")
    }
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) toast(context, if (state.importConfig(uri)) "配置已导入" else "导入失败")
    }
    val shown = SettingsSearch.matchedTitles(query)
    PageList(scrollBehavior, padding, padding.calculateBottomPadding()) {
        item { TextField(query, { query = it }, Modifier.fillMaxWidth(), label = "搜索设置") }
        if (shown?.isEmpty() == true) item { Text("没有匹配的设置", color = MiuixTheme.colorScheme.onSurfaceVariantActions) }
        section(shown, "网络条件") {
            SettingsSwitch("Wi-Fi 下自动联动", checked = c.allowWifi) { state.save(state.config.copy(allowWifi = it)) }
            SettingsSwitch("移动数据下自动联动", checked = c.allowMobile) { state.save(state.config.copy(allowMobile = it)) }
            SettingsActionWithArrow("指定 Wi-Fi 开 VPN", subtitle = ssidSummary(c.wifiOn, "不限")) { dialog = "on" }
            SettingsActionWithArrow("指定 Wi-Fi 关 VPN", subtitle = ssidSummary(c.wifiOff, "不限")) { dialog = "off" }
        }
        section(shown, "外观") {
            val modes = listOf("system" to "跟随系统", "dark" to "深色", "light" to "浅色")
            val at = modes.indexOfFirst { it.first == c.darkMode }.coerceAtLeast(0)
            SettingsAction("深色模式", subtitle = modes[at].second) {
                state.save(state.config.copy(darkMode = modes[(at + 1) % modes.size].first))
            }
            SettingsSwitch("隐藏桌面图标", "隐藏后从 LSPosed 打开本应用", checked = iconHidden.value) {
                LauncherIcon.setHidden(context, it)
                iconHidden.value = LauncherIcon.isHidden(context)
            }
        }
        section(shown, "界面与动画") {
            val md3 = isMd3()
            SettingsSwitch("悬浮底栏", checked = floatingBarOf(c, md3)) {
                state.save(if (md3) state.config.copy(md3FloatingBottomBar = it) else state.config.copy(floatingBottomBar = it))
            }
            SettingsSwitch("滑动切页", checked = c.swipePaging) { state.save(state.config.copy(swipePaging = it)) }
            SettingsSwitch("切页动画", checked = c.pageAnimation) { state.save(state.config.copy(pageAnimation = it)) }
            SettingsSwitch("应用列表按名称排序", checked = c.sortAppsByName) { state.save(state.config.copy(sortAppsByName = it)) }
        }
        section(shown, "高级") {
            SettingsSwitch("自动联动", "关闭后模块不再开关 VPN", checked = c.enabled) { state.save(state.config.copy(enabled = it)) }
            AdvancedGroup(state, AppState.ADV_GROUP_CLOSE, "断开方式") {
                SettingsActionWithArrow("划掉后何时断开", subtitle = dismissModeLabel(dismissModeOf(c))) { dialog = "dismiss" }
                SettingsSwitch("锁屏后断开", checked = c.disconnectOnScreenOff) { state.save(state.config.copy(disconnectOnScreenOff = it)) }
                SettingsAction("锁屏后多久断开", subtitle = "${c.screenOffMinutes} 分钟", enabled = c.disconnectOnScreenOff) { dialog = "screenOff" }
                SettingsSwitch("断开时强制停止客户端", checked = c.forceStopVpn) { state.save(state.config.copy(forceStopVpn = it)) }
                SettingsSwitch("立即强制停止", checked = c.forceStopImmediately) { state.save(state.config.copy(forceStopImmediately = it)) }
                SettingsSwitch("断开后防止客户端自启", checked = c.offGuard) { state.save(state.config.copy(offGuard = it)) }
                SettingsSwitch("客户端常驻后台", checked = c.keepClientAlive) { state.save(state.config.copy(keepClientAlive = it)) }
            }
            AdvancedGroup(state, AppState.ADV_GROUP_HINTS, "提示与通知") {
                SettingsSwitch("切换时 Toast 提示", checked = c.toastEnabled) { state.save(state.config.copy(toastEnabled = it)) }
                SettingsSwitch("状态通知", checked = c.statusNotification) { state.save(state.config.copy(statusNotification = it)) }
                SettingsSwitch("隐藏系统 VPN 通知", checked = c.hideVpnNotification) { state.save(state.config.copy(hideVpnNotification = it)) }
            }
            AdvancedGroup(state, AppState.ADV_GROUP_COMPAT, "兼容") {
                SettingsSwitch("锁定模式（lockdown）", checked = c.lockdown) { state.save(state.config.copy(lockdown = it)) }
                SettingsSwitch("断开后恢复原 always-on 设置", checked = c.restoreOriginal) { state.save(state.config.copy(restoreOriginal = it)) }
                SettingsSwitch("允许打开客户端界面", checked = c.allowVpnUi) { state.save(state.config.copy(allowVpnUi = it)) }
            }
        }
        section(shown, "备份与恢复") {
            SettingsActionWithArrow("导出配置", subtitle = "保存为 JSON 文件") { exporter.launch("zalnevia-config.json") }
            SettingsActionWithArrow("导入配置", subtitle = "未安装的应用会被移除") { importer.launch(arrayOf("application/json")) }
        }
        section(shown, "状态诊断", card = false) {
            SelfCheckSection(state)
            Card(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                val hasClient = c.vpnPackage.isNotEmpty()
                SettingsAction("测试客户端（外部控制）", enabled = hasClient) { state.testClient("activity") }
                SettingsAction("测试客户端（VpnService）", enabled = hasClient) { state.testClient("service") }
                SettingsAction("忘记客户端模式", subtitle = "让模块重新判断客户端的启动方式", enabled = hasClient) { state.forgetClientMode() }
                if (test != null) {
                    val status = when (test.status) { "running" -> "测试中"; "success" -> "成功"; "failure" -> "失败"; else -> test.status }
                    Text("$status · ${test.detail}", Modifier.padding(horizontal = 18.dp, vertical = 12.dp), fontSize = 13.sp)
                }
            }
        }
        section(shown, "运行日志") {
            LogBody(state, state.diagnostics.log.lines().filter { it.isNotBlank() }, context) { state.refreshDiagnostics() }
        }
    }
    when (dialog) {
        "on", "off" -> SsidRuleDialog(dialog, state) { dialog = "" }
        "screenOff" -> ScreenOffMinutesDialog(c.screenOffMinutes, { state.save(state.config.copy(screenOffMinutes = it)); dialog = "" }) { dialog = "" }
        "dismiss" -> DismissModeDialog(dismissModeOf(c), { mode ->
            state.save(state.config.copy(disconnectOnTaskRemoved = mode != "all", disconnectOnAnyDismiss = mode == "any"))
            dialog = ""
        }) { dialog = "" }
    }
}

/** A collapsible group of the advanced section; AppState keeps which groups are open. */
@Composable
private fun AdvancedGroup(state: AppState, id: String, title: String, content: @Composable () -> Unit) {
    val open = id in state.advancedGroups
    SettingsAction(title, subtitle = if (open) "收起" else "展开") { state.toggleAdvancedGroup(id) }
    if (open) content()
}
