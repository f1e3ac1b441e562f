/*
 * Settings dialogs built with Compose, plus two small label helpers. The two picker dialogs only
 * report the chosen value through onPick and never close themselves, so the caller decides whether
 * to save and dismiss. The Wi-Fi dialog is different: it reads the lists from AppState and writes
 * every change straight back through state.save, running list edits through RuleConflicts first.
 * All three share the same layout: a rounded surface panel that is 90 to 92 percent of the screen
 * width, with a trailing button that only calls onDismiss.
 */
package com.zalnevia.module.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalnevia.module.RuleConflicts
import theme.LocalAppColors

/**
 * Each row passes its mode key to onPick. A "当前" marker appears only on the row whose key equals
 * current, so an unrecognised current value leaves no row marked.
 */
@Composable
fun DismissModeDialog(current: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val colors = LocalAppColors.current
    // The keys must match the branches of dismissModeLabel, which supplies each row's title. Here
    // "any" reaches that function's else branch, and only the description text comes from this
    // list.
    val modes = listOf(
        "current" to "后台挂着的目标不理会，只有划掉当前正在用的那个才断开",
        "any" to "目标都在后台时，划掉其中任何一个都断开",
        "all" to "少一个目标不断，直到一个目标都不剩",
    )
    // Turning off the platform default width lets the Column's fillMaxWidth fraction control how
    // wide the dialog is.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier.fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.surface)
                .padding(horizontal = 20.dp, vertical = 18.dp),
        ) {
            Text("划掉后何时断开", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text("同时选了多个目标时才有区别。单个目标这三种选法都一样。", color = colors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            modes.forEach { (mode, desc) ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable { onPick(mode) }
                        .padding(horizontal = 6.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(dismissModeLabel(mode), fontSize = 15.sp)
                        Spacer(Modifier.height(2.dp))
                        Text(desc, color = colors.textSecondary, fontSize = 11.sp, lineHeight = 15.sp)
                    }
                    if (mode == current) Text("当前", color = colors.accent, fontSize = 12.sp)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                AppButton("取消", onDismiss)
            }
        }
    }
}

/**
 * Offers a fixed set of minute values and reports the tapped one through onPick. Like the
 * dismiss-mode picker, it leaves closing to the caller.
 */
@Composable
fun ScreenOffMinutesDialog(minutes: Int, onPick: (Int) -> Unit, onDismiss: () -> Unit) {
    val colors = LocalAppColors.current
    // If the stored minutes value is not in this list, no row shows the "当前" marker.
    val options = listOf(5, 10, 15, 30, 60, 120)
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier.fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.surface)
                .padding(horizontal = 20.dp, vertical = 18.dp),
        ) {
            Text("锁屏后多久断开", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text(
                "锁屏后开始计时，到点才断开；中途亮屏会重新计时。解锁后目标应用还在运行就自动连回来。",
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(12.dp))
            options.forEach { value ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable { onPick(value) }
                        .padding(horizontal = 6.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Values of 60 or more are shown in whole hours using integer division: 60
                    // becomes "1 小时" and 120 becomes "2 小时". All the listed options below 60 stay
                    // in minutes.
                    Text(
                        if (value >= 60) "${value / 60} 小时" else "$value 分钟",
                        fontSize = 15.sp,
                    )
                    if (value == minutes) Text("当前", color = colors.accent, fontSize = 12.sp)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                AppButton("取消", onDismiss)
            }
        }
    }
}

/**
 * One dialog serves both Wi-Fi lists. Add, join-current and delete all rebuild the whole set and
 * pass it to update, while the switch edits a boolean flag directly.
 */
@Composable
fun SsidRuleDialog(mode: String, state: AppState, onDismiss: () -> Unit) {
    // Saves the new list and tells the user how many same-named entries were dropped from the other list
    fun update(wifiOn: Boolean, state: AppState, context: Context, set: Set<String>) {
        // Whichever RuleConflicts call runs returns a pair. The first item is the config to save
        // and the second is a count, which is reported to the user only when it is positive.
        val config = if (wifiOn) {
            RuleConflicts.keepWifiOn(
                state.config,
                set,
            )
        } else {
            RuleConflicts.keepWifiOff(state.config, set)
        }
        val removed = config.second
        state.save(config.first)
        if (removed > 0) {
            Toast.makeText(context, "已从另一侧名单移除 $removed 个同名 Wi-Fi", Toast.LENGTH_SHORT).show()
        }
    }

    // Any mode other than "on" is handled as the Wi-Fi-off list.
    val wifiOn = mode == "on"
    val colors = LocalAppColors.current
    val context = LocalContext.current
    // The text field content survives recomposition through remember. It is cleared only after a
    // successful add.
    var input by remember { mutableStateOf("") }
    val config = state.config
    // Add and delete build on this set as it was read during this composition, not on a fresh read
    // at click time.
    val set = if (wifiOn) config.wifiOn else config.wifiOff
    // An empty SSID means no Wi-Fi is connected. That rule drives both the "未连接" label and whether
    // the join button is shown.
    val currentSsid = state.diagnostics.currentSsid
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier.fillMaxWidth(0.92f)
                .heightIn(max = 580.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.surface)
                .padding(horizontal = 20.dp, vertical = 18.dp),
        ) {
            Text(
                if (wifiOn) "指定 Wi-Fi 开 VPN" else "指定 Wi-Fi 关 VPN",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                if (wifiOn) "连上列表里的 Wi-Fi 时立即开启 VPN，不看当前打开了哪个应用。目标应用一个都不选也能用，这样就是纯粹按 Wi-Fi 开关。" else "连上列表里的 Wi-Fi 时立即关闭 VPN。离开后要不要自动恢复，由下面的开关决定。",
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(if (wifiOn) "离开时断开" else "离开后自动开", fontSize = 14.sp)
                    Spacer(Modifier.height(2.dp))
                    Text(
                        if (wifiOn) "只在这些 Wi-Fi 下保持连接。断开后即使目标应用还开着，也把 VPN 关掉" else "从这些 Wi-Fi 断开后自动把 VPN 开回来；你手动关过的那次不算",
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                    )
                }
                // The checked state comes from this snapshot, but the click handler copies
                // state.config as it is at the moment of the click. Each change therefore starts
                // from the latest saved config.
                val current = state.config
                Switch(
                    checked = if (wifiOn) current.wifiOnOnly else current.wifiOffResume,
                    onCheckedChange = { next ->
                        state.save(
                            if (wifiOn) {
                                state.config.copy(wifiOnOnly = next)
                            } else {
                                state.config.copy(wifiOffResume = next)
                            },
                        )
                    },
                )
            }
            Spacer(Modifier.height(10.dp))
            Text("当前 Wi-Fi：${if (currentSsid.isEmpty()) "未连接" else currentSsid}", fontSize = 13.sp)
            // The shortcut button appears only when a network is connected and its name is not
            // already in this list.
            if (currentSsid.isNotEmpty() && currentSsid !in set) {
                AppButton("加入「$currentSsid」", { update(wifiOn, state, context, set + currentSsid) })
            }
            Spacer(Modifier.height(4.dp))
            TextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Wi-Fi 名称，或 名称|BSSID（区分大小写）") },
            )
            Text(
                "同名 Wi-Fi 有多个路由器时，写成 名称|BSSID 可只认指定路由器；BSSID 是路由器 MAC 地址。",
                color = colors.textSecondary,
                fontSize = 11.sp,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                AppButton("添加", {
                    // Surrounding spaces are trimmed, and blank input is ignored without clearing
                    // the field. A value already in the set leaves the set unchanged, but update
                    // still runs and saves it.
                    val value = input.trim()
                    if (value.isNotEmpty()) {
                        update(wifiOn, state, context, set + value)
                        input = ""
                    }
                })
            }
            if (set.isEmpty()) {
                Text(
                    "还没有添加 Wi-Fi",
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                )
            } else {
                // The list's height is capped so it scrolls inside the dialog, which is itself
                // capped at 580dp. This keeps the input field and the close button visible.
                LazyColumn(modifier = Modifier.heightIn(max = 220.dp)) {
                    items(set.size) { index ->
                        val ssid = set.elementAt(index)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(ssid, fontSize = 14.sp)
                            // Deleting also goes through update, so the RuleConflicts step and its
                            // toast apply here too. With a removal, the returned count would
                            // normally be zero.
                            AppButton("删除", { update(wifiOn, state, context, set - ssid) })
                        }
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                AppButton("关闭", onDismiss)
            }
        }
    }
}

/**
 * Maps a dismiss-mode key to its display label. Any key other than "current" or "all", including
 * "any" or an empty string, gets the "划掉任意目标就断" label.
 */
internal fun dismissModeLabel(mode: String): String = when (mode) {
    "current" -> "只断正在用的那个"
    "all" -> "所有目标都退出后才断"
    else -> "划掉任意目标就断"
}

/**
 * Builds a one-line summary of a Wi-Fi set. An empty set shows "未设置 · " followed by the caller's
 * hint, for example "未设置 · 不限". Otherwise the entries are joined with the Chinese enumeration
 * comma in the set's iteration order, so {"Home", "Office"} becomes "Home、Office".
 */
internal fun ssidSummary(list: Set<String>, empty: String): String = if (list.isEmpty()) {
    "未设置 · $empty"
} else {
    list.joinToString("、")
}
