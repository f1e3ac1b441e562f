/*
 * Builds the log panel of the settings screen. It filters the given log lines by tab and by an
 * errors-only toggle, then offers copy, share, export, refresh and clear actions on that filtered
 * result. The two filter values live in remembered MutableState, so every recomposition recomputes
 * the filtered list and the joined text that each action uses. Export takes two steps: the
 * document picker returns a Uri, then AppState is asked for the full log, and its callback writes
 * that log or falls back to the on-screen text. Only a 60-line tail of the filtered lines is
 * rendered, through LogPolicy.tailWithHeader.
 */
package com.zalnevia.module.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnevia.module.system.LogPolicy

import theme.LocalReplicaColors

@Composable
fun LogBody(
    state: AppState,
    lines: List<String>,
    context: Context,
    onRefresh: () -> Unit,
) {
    // Both filter flags are remembered per composition, so they reset when LogBody leaves
    // composition. Changing either one triggers recomposition and re-filtering.
    val showErrorsOnly = remember { mutableStateOf(false) }
    val selectedTab = remember { mutableStateOf(LogFilter.Tab.ALL) }
    // This is recomputed on every recomposition rather than remembered, so new lines from the
    // caller show up at once. Copy, share and export all use this full filtered text, not the
    // displayed 60-line tail.
    val filtered = LogFilter.select(lines, showErrorsOnly.value, selectedTab.value)
    val text = filtered.joinToString("\n")
    val copiedCount = filtered.size
    // The copy button and the long-press on the list share this lambda, so both copy the same
    // lines and report the same count.
    val onCopy = { copyLogToClipboard(context, text, copiedCount) }
    // This must be registered during composition, not inside a click handler. The picker suggests
    // a file name and passes the chosen Uri, or null on cancel, to onExportLocationPicked.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/plain"),
        onResult = { uri -> onExportLocationPicked(state, context, uri, text) },
    )
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppButton(
            "复制 ${copiedCount} 条",
            onCopy,
            Modifier.weight(1f),
        )
        AppButton(
            "分享",
            {
                shareText(context, "ZalneVia 运行日志", text)
            },
            Modifier.weight(1f),
        )
    }
    Spacer(modifier = Modifier.height(2.dp))
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppButton(
            "导出完整日志",
            { exportLauncher.launch("vpn-autoswitch-log.txt") },
            Modifier.weight(1f),
        )
        AppButton("刷新", onRefresh, Modifier.weight(1f))
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tabs are drawn in enum declaration order, and the selected one is coloured and bold.
        LogFilter.Tab.values().forEach { tab ->
            val isSelected = tab == selectedTab.value
            Text(
                text = tab.label,
                modifier = Modifier.clickable { selectTab(tab, selectedTab) }.padding(vertical = 4.dp),
                color = if (isSelected) LocalReplicaColors.current.Current else LocalReplicaColors.current.Fg2,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppButton(
            if (showErrorsOnly.value) "只看异常 ✓" else "只看异常",
            { toggleErrorsOnly(showErrorsOnly) },
        )
        // The summary shows a filtered/total count whenever any filter is active, so 12 matches
        // out of 300 lines show both numbers. With no filter, it shows the total and the 60-line
        // display cap.
        Text(
            text = if (showErrorsOnly.value || selectedTab.value != LogFilter.Tab.ALL) {
                "筛出 ${filtered.size} / ${lines.size} 条"
            } else {
                "共 ${lines.size} 条，显示最近 60 条"
            },
            modifier = Modifier.weight(1f).alignByBaseline(),
            color = LocalReplicaColors.current.Fg2,
            fontSize = 11.sp,
        )
        AppButton("清空", { clearLogWithToast(context, state) })
    }
    // Long press copies the currently filtered lines; a plain tap does nothing.
    Column(
        modifier = Modifier.fillMaxWidth()
            .combinedClickable(onClick = {}, onLongClick = onCopy)
            .padding(horizontal = 18.dp, vertical = 4.dp),
    ) {
        Text(
            text = "长按复制当前列表",
            color = LocalReplicaColors.current.Fg2,
            fontSize = 10.sp,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The empty-log check comes before the no-match check, so an empty log never shows the
        // no-match hint.
        Text(
            text = if (lines.isEmpty()) {
                "暂无日志。模块加载 / 开关 VPN / 进程结束都会记录在这里。"
            } else if (filtered.isEmpty()) {
                "没有匹配的异常行，点「只看异常」可切回全部日志。"
            } else {
                LogPolicy.tailWithHeader(filtered, 60).joinToString("\n")
            },
            color = LocalReplicaColors.current.Fg2,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 15.sp,
        )
    }
}

private fun selectTab(
    tab: LogFilter.Tab,
    selectedTab: MutableState<LogFilter.Tab>,
) {
    selectedTab.value = tab
}

/**
 * The whole filtered text goes to the clipboard, not only the rendered tail, and the toast reports
 * the filtered line count.
 */
private fun copyLogToClipboard(
    context: Context,
    text: String,
    copiedCount: Int,
) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
        ClipData.newPlainText("ZalneVia", text),
    )
    Toast.makeText(context, "已复制 $copiedCount 条", Toast.LENGTH_SHORT).show()
}

private fun onExportLocationPicked(
    state: AppState,
    context: Context,
    uri: Uri?,
    displayLog: String,
) {
    // A null Uri means the picker was cancelled, so nothing is requested or written.
    if (uri != null) {
        // Writing waits for this callback to deliver the full log, and the on-screen text is
        // passed along as the fallback.
        state.requestFullLog { log ->
            writeLogToUri(context, uri, displayLog, log)
        }
    }
}

private fun toggleErrorsOnly(showErrorsOnly: MutableState<Boolean>) {
    showErrorsOnly.value = !showErrorsOnly.value
}

private fun clearLogWithToast(
    context: Context,
    state: AppState,
) {
    // The toast is shown right after clearLog returns, without waiting on any result from it.
    state.clearLog()
    Toast.makeText(context, "日志已清空", Toast.LENGTH_SHORT).show()
}

private fun writeLogToUri(
    context: Context,
    uri: Uri,
    displayLog: String,
    full: String,
) {
    // Falls back to the lines shown on screen when the module returned nothing.
    val text = if (full.isNotBlank()) full else displayLog
    // Any exception while opening or writing the stream becomes false, which selects the failure
    // message below.
    val ok = runCatching {
        context.contentResolver.openOutputStream(uri)?.use { out ->
            out.write(text.toByteArray(Charsets.UTF_8))
            true
        } ?: false
    }.getOrDefault(false)
    val lines = text.lines()
    // Only non-blank lines are counted, so a trailing newline does not inflate the number;
    // "a\nb\n" gives 2.
    val lineCount = lines.count { it.isNotBlank() }
    // Failure is checked first, so when the write fails the fallback notice is never shown, even
    // if the module returned nothing.
    val msg = when {
        !ok -> "导出失败"
        full.isBlank() -> "模块未响应，已导出界面上这 $lineCount 条"
        else -> "已导出完整日志（$lineCount 条）"
    }
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
