/*
 * Renders the rule-group management page in Compose. It shows a default group built from
 * state.config.vpnPackage and state.config.targets, then one card per VpnRule in
 * state.config.rules, where each rule can be toggled, renamed, deleted or have its client, targets
 * and Wi-Fi condition edited. Every read and write goes through AppState (loadApps, addRule,
 * updateRule, removeRule, ruleOf, openPicker, closeRuleGroups), so the composables here only keep
 * short-lived dialog state, such as which dialog is open and the text being typed. Creating a
 * group runs NewRuleDialog, then addRule, then opens the target picker for the new rule's id. The
 * Wi-Fi dialog is hosted once at screen level and keyed by rule id. clientLabel turns a package
 * name into the text shown in titles and rows.
 */
package com.zalnevia.module.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalnevia.module.VpnRule
import com.zalnevia.module.ui.hyper.BarBackdropContent
import com.zalnevia.module.ui.hyper.BarBlurHost
import com.zalnevia.module.ui.hyper.IslandTopBar
import com.zalnevia.module.ui.hyper.PageList
import com.zalnevia.module.ui.hyper.SectionTitle
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.icons.useful.Back

@Composable
fun RuleGroupScreen(state: AppState) {
    // The system back gesture and the top-bar back button both call closeRuleGroups, so the two
    // exits behave the same.
    BackHandler { state.closeRuleGroups() }
    // Keyed on Unit, this runs once each time the screen enters composition. It fills state.apps,
    // which clientLabel and the client list in NewRuleDialog read.
    LaunchedEffect(Unit) { state.loadApps() }

    val scrollBehavior = MiuixScrollBehavior()
    // This is re-read on every recomposition, so the subtitle and the group section follow the
    // current list size. For example, three rules give the subtitle "3 个组".
    val rules = state.config.rules
    var showNewGroup by remember { mutableStateOf(false) }
    // This holds a rule id rather than a VpnRule, so the dialog below always looks up the latest
    // copy of the rule through ruleOf instead of a stale snapshot.
    var wifiRuleId by remember { mutableStateOf<String?>(null) }

    BarBlurHost(true, true, true) {
        Scaffold(
            topBar = {
                IslandTopBar(
                    "规则组",
                    scrollBehavior,
                    if (rules.isEmpty()) "按场景切换客户端" else "${rules.size} 个组",
                    {
                        IconButton(onClick = { state.closeRuleGroups() }) {
                            Icon(imageVector = MiuixIcons.Useful.Back, contentDescription = null)
                        }
                    }
                )
            },
            containerColor = LocalClay.current.bg
        ) { pad ->
            BarBackdropContent(Modifier.fillMaxSize()) {
                // PageList gets the Scaffold padding and the shared scroll behaviour, so the list
                // starts below the island top bar and the bar collapses with the scroll.
                PageList(scrollBehavior, pad, 0.dp) {
                    item {
                        AppCard(modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(18.dp)) {
                                // The explanatory text switches on whether any rule exists.
                                Text(
                                    text = if (rules.isEmpty()) {
                                        "一个组对应一个 VPN 客户端。比如「科学上网」用 Clash，「内网穿透」用另一套；连上家里的 Wi-Fi 时还能单独一组走旁路由。"
                                    } else {
                                        "同一时刻只有一组生效。打开某组的应用时，模块会先关掉当前这组，确认断开后再开新的——两个客户端同时抢隧道会互相把对方顶掉。"
                                    },
                                    color = LocalClay.current.sub,
                                    fontSize = 12.sp,
                                    lineHeight = 18.sp
                                )
                            }
                        }
                    }
                    item {
                        SectionTitle("默认组")
                        AppCard(modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
                                // The default group is not a VpnRule. Its client and target count
                                // come straight from config, and it has no toggle, rename or
                                // delete controls.
                                RuleTitleRow(
                                    title = "默认组",
                                    packageName = state.config.vpnPackage,
                                    client = clientLabel(state, state.config.vpnPackage)
                                ) {
                                    // This fills RuleTitleRow's trailing slot with the number of
                                    // default targets.
                                    Text("${state.config.targets.size} 个应用", fontSize = 12.sp)
                                }
                                Text(
                                    text = if (rules.isEmpty()) {
                                        "还没建组，所有规则都走这里。"
                                    } else {
                                        "不属于任何规则组的应用走这里；打开这类应用会从别的组切回来。"
                                    },
                                    modifier = Modifier.padding(top = 6.dp),
                                    color = LocalClay.current.sub,
                                    fontSize = 12.sp,
                                    lineHeight = 17.sp
                                )
                            }
                        }
                    }
                    // The section title and the rule cards appear only once at least one rule
                    // exists. With none, the list shows just the intro, the default group and the
                    // create button.
                    if (rules.isNotEmpty()) {
                        item {
                            SectionTitle("规则组")
                        }
                        // Keying items by rule id keeps each RuleCard's remembered flags
                        // (confirmDelete, renaming) with its own rule when rules are removed or
                        // reordered.
                        items(
                            items = rules,
                            key = { it.id }
                        ) { rule ->
                            RuleCard(
                                state = state,
                                rule = rule,
                                onEditWifi = { wifiRuleId = rule.id }
                            )
                        }
                    }
                    item {
                        Spacer(Modifier.height(4.dp))
                        // This only raises the flag. The dialog is composed outside the Scaffold
                        // at the end of this function.
                        AppButton(
                            text = "新建规则组",
                            onClick = { showNewGroup = true },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Text(
                            text = "同一个应用只能属于一个组；两组共用一个客户端时，以列表里靠前的那个为准。",
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
                            color = LocalClay.current.sub,
                            fontSize = 12.sp,
                            lineHeight = 17.sp
                        )
                    }
                }
            }
        }
    }

    if (showNewGroup) {
        // The order matters. addRule returns the new id, the dialog closes, and only then does
        // openPicker receive that id, so the picker is opened for a rule that already exists in
        // state.
        NewRuleDialog(
            state = state,
            onDismiss = { showNewGroup = false },
            onConfirm = { name, pkg ->
                val id = state.addRule(name, pkg)
                showNewGroup = false
                state.openPicker(3, id)
            }
        )
    }

    // The id is copied into a local val so it can be smart-cast to non-null, which the delegated
    // var cannot be.
    val ruleId = wifiRuleId
    if (ruleId != null) {
        val rule = state.ruleOf(ruleId)
        // Clearing the id here, during composition, triggers one more recomposition in which no
        // Wi-Fi dialog is shown.
        if (rule == null) {
            // The rule was removed while its Wi-Fi dialog was pending.
            wifiRuleId = null
        } else {
            // On save, the rule's whole wifiOn set is replaced through copy. Other fields of the
            // rule are left as they are.
            RuleWifiDialog(
                state = state,
                rule = rule,
                onDismiss = { wifiRuleId = null },
                onSave = { wifi ->
                    state.updateRule(ruleId) { it.copy(wifiOn = wifi) }
                    wifiRuleId = null
                }
            )
        }
    }
}

/**
 * Collects a group name and exactly one client package. Nothing is created here; the pair is
 * handed to onConfirm, and the caller decides what follows.
 */
@Composable
private fun NewRuleDialog(
    state: AppState,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit
) {
    val clay = LocalClay.current
    var name by remember { mutableStateOf("") }
    var pkg by remember { mutableStateOf("") }
    // Only apps flagged likelyVpn (they declare a VpnService) are offered as clients. The list is
    // recomputed from state.apps on each recomposition.
    val clients = state.apps.filter { it.likelyVpn }

    // Turning off the platform default width lets fillMaxWidth(0.92f) set the dialog's width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .heightIn(max = 600.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(clay.bg)
                .padding(horizontal = 20.dp, vertical = 18.dp)
        ) {
            Text("新建规则组", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text(
                text = "先选一个客户端。手机上装了多个带 VpnService 的应用时，这里才会出现多个选项。",
                color = clay.sub,
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
            Spacer(Modifier.height(12.dp))
            TextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = "组名，例如「内网穿透」"
            )
            Spacer(Modifier.height(10.dp))
            Text("客户端", fontSize = 13.sp)
            Spacer(Modifier.height(4.dp))
            // This caps the client list at 260dp. When no client app is found, the empty-state
            // text is shown instead of any rows.
            Column(Modifier.heightIn(max = 260.dp)) {
                if (clients.isEmpty()) {
                    Text(
                        text = "没有检测到带 VpnService 的应用",
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = clay.sub,
                        fontSize = 12.sp
                    )
                }
                // Each row works like a radio button. A tap stores its package in pkg, and the
                // filled dot plus accent colour mark the row whose package equals pkg.
                for (info in clients) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { pkg = info.packageName }
                            .padding(horizontal = 4.dp, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (pkg == info.packageName) "●" else "○",
                            color = if (pkg == info.packageName) clay.accent else clay.sub,
                            fontSize = 14.sp
                        )
                        Spacer(Modifier.size(8.dp))
                        Text(
                            text = info.label,
                            fontSize = 14.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                AppButton(text = "取消", onClick = onDismiss)
                Spacer(Modifier.size(8.dp))
                // The button stays disabled until a client is picked. The name is trimmed before
                // it is passed on, so "  Home " arrives as "Home".
                AppButton(
                    text = "下一步",
                    onClick = { onConfirm(name.trim(), pkg) },
                    enabled = pkg.isNotEmpty()
                )
            }
        }
    }
}

/**
 * One card per rule. It shows title and status, three tappable rows for client, targets and Wi-Fi,
 * and rename and delete buttons. All edits go to AppState through updateRule or removeRule with
 * the rule's id.
 */
@Composable
private fun RuleCard(
    state: AppState,
    rule: VpnRule,
    onEditWifi: () -> Unit
) {
    // Deleting takes a second tap on the same button.
    var confirmDelete by remember(rule.id) { mutableStateOf(false) }
    // Keying both flags on rule.id resets them if this composable is reused for a different rule.
    // Delete works in two steps: the first tap only sets confirmDelete and relabels the button,
    // and the second calls removeRule.
    var renaming by remember(rule.id) { mutableStateOf(false) }
    val clay = LocalClay.current

    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp)) {
            // The title comes from displayName(). RuleTitleRow hides the client line when it
            // matches the title text.
            RuleTitleRow(
                title = rule.displayName(),
                packageName = rule.vpnPackage,
                client = clientLabel(state, rule.vpnPackage)
            ) {
                // The status label doubles as a toggle. The lambda flips the enabled value of the
                // rule passed in by updateRule rather than the captured one.
                Text(
                    text = if (rule.enabled) "启用" else "已停用",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { state.updateRule(rule.id) { it.copy(enabled = !it.enabled) } }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = if (rule.enabled) clay.accent else clay.sub,
                    fontSize = 12.sp
                )
            }
            Spacer(Modifier.height(8.dp))
            // The client and target rows open the same picker with different mode codes, both tied
            // to this rule's id.
            RuleRow(
                key = "客户端",
                value = clientLabel(state, rule.vpnPackage),
                onClick = { state.openPicker(4, rule.id) }
            )
            RuleRow(
                key = "目标应用",
                value = if (rule.targets.isEmpty()) "未选择" else "${rule.targets.size} 个",
                onClick = { state.openPicker(3, rule.id) }
            )
            RuleRow(
                key = "Wi-Fi 条件",
                value = if (rule.wifiOn.isEmpty()) "不限" else rule.wifiOn.joinToString("、"),
                onClick = onEditWifi
            )
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton(
                    text = "改名",
                    onClick = { renaming = true },
                    modifier = Modifier.weight(1f)
                )
                AppButton(
                    text = if (confirmDelete) "确认删除" else "删除",
                    onClick = {
                        if (confirmDelete) {
                            state.removeRule(rule.id)
                        } else {
                            confirmDelete = true
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }

    // The rename dialog is seeded with rule.label, not displayName(). TextInputDialog trims the
    // result before it is stored as the new label.
    if (renaming) {
        TextInputDialog(
            title = "组名",
            placeholder = "例如「内网穿透」",
            initial = rule.label,
            hint = "只是给你自己看的，不影响匹配",
            onDismiss = { renaming = false },
            onConfirm = { name ->
                state.updateRule(rule.id) { it.copy(label = name) }
                renaming = false
            }
        )
    }
}

/**
 * A key/value line that is tappable as a whole. Weights of 1 and 1.4 give the value about 58% of
 * the row (1.4 / 2.4), and the value is right-aligned and cut to one ellipsized line.
 */
@Composable
private fun RuleRow(key: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = key,
            modifier = Modifier.weight(1f),
            fontSize = 13.sp
        )
        Text(
            text = value,
            modifier = Modifier.weight(1.4f),
            color = LocalClay.current.sub,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Shared header for the default group and the rule cards. It shows an optional app icon, a bold
 * title with an optional client line beneath, and a trailing slot.
 */
@Composable
private fun RuleTitleRow(
    title: String,
    packageName: String,
    client: String,
    trailing: @Composable () -> Unit = {}
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val icon = rememberAppIcon(packageName)
        // The spacer is skipped together with a missing icon, so the title sits flush left instead
        // of after an empty gap.
        if (icon != null) {
            Image(icon, null, Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)))
            Spacer(Modifier.size(10.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The client line is dropped when it is empty or repeats the title, so a rule whose
            // name matches its client label shows that name only once.
            if (client.isNotEmpty() && client != title) {
                Text(
                    text = client,
                    color = LocalClay.current.sub,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The trailing content comes after the weighted column, so it keeps its natural width and
        // the title column takes the rest.
        trailing()
    }
}

/**
 * Edits a working copy of the rule's SSID set. Nothing reaches AppState until Save passes the set
 * to onSave, and cancelling or dismissing throws the edits away.
 */
@Composable
private fun RuleWifiDialog(
    state: AppState,
    rule: VpnRule,
    onDismiss: () -> Unit,
    onSave: (Set<String>) -> Unit
) {
    val clay = LocalClay.current
    // The working set is seeded from rule.wifiOn and reset if the rule id changes. The typed input
    // is not keyed and starts empty.
    var selected by remember(rule.id) { mutableStateOf(rule.wifiOn) }
    var input by remember { mutableStateOf("") }
    // An empty SSID from diagnostics is treated as not connected, both in the status line and for
    // the quick-add button.
    val currentSsid = state.diagnostics.currentSsid

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .heightIn(max = 600.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(clay.bg)
                .padding(horizontal = 20.dp, vertical = 18.dp)
        ) {
            Text("只在特定 Wi-Fi 下用这一组", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text(
                text = "不填就是任何网络下都算。填了之后只有连上这些 Wi-Fi 时这一组才会被选中——比如「连上家里的 Wi-Fi 就走旁路由」。",
                color = clay.sub,
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = "当前 Wi-Fi：" + (if (currentSsid.isEmpty()) "未连接" else currentSsid),
                fontSize = 13.sp
            )
            // The quick-add button appears only when the device is on Wi-Fi and that SSID is not
            // yet selected. It disappears as soon as the SSID is added.
            if (currentSsid.isNotEmpty() && !selected.contains(currentSsid)) {
                Spacer(Modifier.height(6.dp))
                AppButton(
                    text = "加入「$currentSsid」",
                    onClick = { selected = selected + currentSsid }
                )
            }
            Spacer(Modifier.height(8.dp))
            TextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.fillMaxWidth(),
                label = "手动输入 Wi-Fi 名称（区分大小写）"
            )
            Spacer(Modifier.height(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // Input is trimmed and blank input is ignored. Adding to a Set makes duplicates a
                // no-op: adding "Home" twice still gives one entry, though the field is cleared
                // either way.
                AppButton(
                    text = "添加",
                    onClick = {
                        val ssid = input.trim()
                        if (ssid.isNotEmpty()) {
                            selected = selected + ssid
                            input = ""
                        }
                    }
                )
            }
            Spacer(Modifier.height(8.dp))
            Column(Modifier.heightIn(max = 220.dp)) {
                // The rows follow the set's iteration order. Remove takes the SSID out of the
                // working set only.
                for (ssid in selected) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = ssid,
                            modifier = Modifier.weight(1f),
                            fontSize = 14.sp
                        )
                        Text(
                            text = "移除",
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { selected = selected - ssid }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            color = clay.danger,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                AppButton(text = "取消", onClick = onDismiss)
                Spacer(Modifier.size(8.dp))
                // The working set is handed over whole, including removals, so saving an empty set
                // clears the restriction.
                AppButton(text = "保存", onClick = { onSave(selected) })
            }
        }
    }
}

/**
 * A single-field text dialog. It returns the trimmed text through onConfirm and leaves storing the
 * result to the caller.
 */
@Composable
private fun TextInputDialog(
    title: String,
    placeholder: String,
    initial: String,
    hint: String = "",
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    val clay = LocalClay.current
    // Because remember has no key, initial is read only on first composition. Later changes to
    // initial do not overwrite the text being edited.
    var value by remember { mutableStateOf(initial) }

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .clip(RoundedCornerShape(24.dp))
                .background(clay.bg)
                .padding(horizontal = 20.dp, vertical = 18.dp)
        ) {
            Text(title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The hint and its spacer are shown only when a non-empty hint is given, and the
            // default is "".
            if (hint.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(hint, color = clay.sub, fontSize = 12.sp)
            }
            Spacer(Modifier.height(12.dp))
            TextField(
                value = value,
                onValueChange = { value = it },
                modifier = Modifier.fillMaxWidth(),
                label = placeholder
            )
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                AppButton(text = "取消", onClick = onDismiss)
                Spacer(Modifier.size(8.dp))
                AppButton(text = "保存", onClick = { onConfirm(value.trim()) })
            }
        }
    }
}

/**
 * An empty package gives the not-selected text. Otherwise the label of the matching app in
 * state.apps is returned, and a package missing from state.apps is shown as its raw package name.
 */
private fun clientLabel(state: AppState, pkg: String): String {
    if (pkg.isEmpty()) return "未选择"
    return state.apps.find { it.packageName == pkg }?.label ?: pkg
}
