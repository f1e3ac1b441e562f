/*
 * Shows a settings card that runs a self-check, and the dialog that reports its result.
 * SelfCheckSection asks AppState to refresh its diagnostics and then sets a local flag that shows
 * SelfCheckDialog. The dialog turns the diagnostics and config into a list of checks through
 * DiagnosticsReport.buildChecks and counts them by status. It draws each check with a dot colour
 * from statusColor and a label from statusLabel, then shows the newest log lines. Its buttons
 * rerun the check, copy a text report, open LSPosed or close, and closing clears the flag that the
 * section holds.
 */
package com.zalnevia.module.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalnevia.module.ui.hyper.SettingsActionWithArrow
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
public fun SelfCheckDialog(state: AppState, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val colors = MiuixTheme.colorScheme
    val diagnostics = state.diagnostics
    // Remembered with diagnostics and config as keys, so the list is rebuilt only when either
    // value changes by equality; otherwise later recompositions reuse the cached list.
    val checks = remember(diagnostics, state.config) { DiagnosticsReport.buildChecks(diagnostics, state.config) }
    // Each count is a separate pass over checks, and no count includes UNKNOWN items, so the three
    // totals can sum to less than checks.size; for example, five checks with one UNKNOWN show a
    // total of four.
    val okCount = checks.count { it.status == CheckStatus.OK }
    val warnCount = checks.count { it.status == CheckStatus.WARN }
    val failCount = checks.count { it.status == CheckStatus.FAIL }
    // Last six non-blank lines of the diagnostics log
    val recentEvents = remember(diagnostics.log) {
        // Blank lines are dropped before takeLast, so a log of "a\n\nb\n" yields ["a", "b"], and a
        // log with fewer than six lines is shown whole.
        diagnostics.log.lines().filter { it.isNotBlank() }.takeLast(6)
    }
    // Turning off the platform default width lets the column's own width modifiers decide the
    // dialog's width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The width is 94% of the window, capped at 640dp, so an 800dp-wide window gives 752dp,
        // which is cut to 640dp.
        Column(
            modifier = Modifier.fillMaxWidth(0.94f)
                .widthIn(max = 640.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.surface)
                .padding(horizontal = 20.dp, vertical = 18.dp),
        ) {
            Text(
                text = "状态诊断",
                fontWeight = FontWeight.Bold,
                fontSize = 18.dp.value.sp,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "正常 $okCount 项 · 注意 $warnCount 项 · 异常 $failCount 项",
                color = colors.onSurfaceVariantActions,
                fontSize = 12.dp.value.sp,
            )
            Spacer(Modifier.height(10.dp))
            // A weight without fill lets the list shrink to its content but take only the height
            // that is left, which keeps the two button rows visible when the list is long.
            LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
                // Titles are used as keys, so each check title must be unique, because LazyColumn
                // needs distinct keys.
                items(checks, key = { it.title }) { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // An empty Spacer clipped to a circle acts as the 8dp status dot, moved
                        // 5dp down so it sits beside the title text rather than at the top edge of
                        // the row.
                        Spacer(
                            modifier = Modifier.padding(top = 5.dp)
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(statusColor(item.status)),
                        )
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "${item.title} · ${statusLabel(item.status)}",
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 14.dp.value.sp,
                            )
                            Text(
                                text = item.detail,
                                modifier = Modifier.padding(top = 2.dp),
                                color = colors.onSurfaceVariantActions,
                                fontSize = 12.dp.value.sp,
                                lineHeight = 17.dp.value.sp,
                            )
                        }
                    }
                }
                // The recent-events block is a single lazy item after all the checks, so it
                // scrolls together with them.
                item {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "最近事件",
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 14.dp.value.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                    // An empty list means the log had no non-blank lines.
                    if (recentEvents.isEmpty()) {
                        Text(
                            text = "暂无事件记录",
                            color = colors.onSurfaceVariantActions,
                            fontSize = 12.dp.value.sp,
                        )
                    } else {
                        recentEvents.forEach { line ->
                            Text(
                                text = line,
                                modifier = Modifier.padding(vertical = 1.dp),
                                color = colors.onSurfaceVariantActions,
                                fontSize = 11.dp.value.sp,
                                fontFamily = FontFamily.Monospace,
                                lineHeight = 16.dp.value.sp,
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // After the refresh, the next recomposition reads state.diagnostics again, and the
                // remember keys then rebuild the checks if the value changed.
                TextButton(
                    text = "重新检测",
                    onClick = {
                        state.refreshDiagnostics()
                        Toast.makeText(context, "已重新检测", Toast.LENGTH_SHORT).show()
                    },
                )
                // The report is built from the state at the time of the tap, not from the
                // remembered checks list.
                TextButton(
                    text = "复制报告",
                    onClick = {
                        val report = DiagnosticsReport.buildText(state.diagnostics, state.config)
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("ZalneVia", report))
                        Toast.makeText(context, "报告已复制", Toast.LENGTH_SHORT).show()
                    },
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // openLsposed reports success as a Boolean, and only a false result gives feedback
                // here.
                TextButton(
                    text = "打开 LSPosed",
                    onClick = {
                        val ok = state.openLsposed()
                        if (!ok) {
                            Toast.makeText(context, "没有找到 LSPosed 管理器", Toast.LENGTH_SHORT).show()
                        }
                    },
                )
                // Closing calls the same onDismiss as a back press or a tap outside, through
                // onDismissRequest.
                TextButton(
                    text = "关闭",
                    onClick = onDismiss,
                )
            }
        }
    }
}

@Composable
public fun SelfCheckSection(state: AppState) {
    // Held with plain remember, so the flag is lost if the composition is recreated, and the
    // dialog then stays closed.
    var showResult by remember { mutableStateOf(false) }

    Card(modifier = Modifier.fillMaxWidth()) {
        SettingsActionWithArrow(
            "一键自检",
            AppIcons.Check,
            "检查模块、VPN 客户端、网络规则与最近失败",
        ) {
            // The refresh runs before the flag is set, so the dialog's first frame already reads
            // the refreshed diagnostics.
            state.refreshDiagnostics()
            showResult = true
        }
    }
    if (showResult) {
        SelfCheckDialog(
            state = state,
            onDismiss = {
                showResult = false
            },
        )
    }
}

@Composable
private fun statusColor(status: CheckStatus): Color {
    return when (status) {
        CheckStatus.OK -> Color(0xFF34A853)
        CheckStatus.WARN -> Color(0xFFF5A623)
        CheckStatus.FAIL -> MiuixTheme.colorScheme.error
        CheckStatus.UNKNOWN -> MiuixTheme.colorScheme.onSurfaceVariantActions
    }
}

/**
 * The labels match the three words in the dialog's summary line, and UNKNOWN gets a fourth label
 * that the summary does not count.
 */
private fun statusLabel(status: CheckStatus): String {
    return when (status) {
        CheckStatus.OK -> "正常"
        CheckStatus.WARN -> "注意"
        CheckStatus.FAIL -> "异常"
        CheckStatus.UNKNOWN -> "未知"
    }
}
