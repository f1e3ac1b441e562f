/*
 * Turns a Diagnostics snapshot and the user's Config into status-rated CheckItems and a plain-text
 * report; it keeps no state between calls. buildChecks reads the clock once and passes that `now`
 * to the time-aware helpers, so every relative time in one pass agrees, then appends its checks in
 * a fixed order. buildText prints the raw fields first, then calls buildChecks, flattens each
 * check onto one line and ends with the tail of the log. The remaining private functions only map
 * codes and numbers to display strings.
 */
package com.zalnevia.module.ui

import com.zalnevia.module.BuildConfig
import com.zalnevia.module.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DiagnosticsReport {
    /**
     * The last enable counts as slow at 5,000 ms or more; 4,999 ms stays OK.
     */
    private const val SLOW_ON_MS = 5_000L

    /**
     * A timestamp of zero or below means nothing was recorded. Negative gaps from clock skew clamp
     * to zero. Each unit truncates rather than rounds: d = 3,659,000 ms gives min 60, then hr 1,
     * so the label is in hours.
     */
    private fun ago(at: Long, now: Long): String = when {
        at <= 0L -> "从未"
        else -> {
            val d = (now - at).coerceAtLeast(0L)
            val min = TimeUnit.MILLISECONDS.toMinutes(d)
            val hr = TimeUnit.MINUTES.toHours(min)
            val day = TimeUnit.HOURS.toDays(hr)
            when {
                // Anything under one minute is shown in whole seconds, so 59,999 ms reads as 59.
                d < 60_000L -> "${d / 1000} 秒前"
                min < 60L -> "$min 分钟前"
                hr < 24L -> "$hr 小时前"
                else -> "$day 天前"
            }
        }
    }

    private fun configCheck(config: Config): CheckItem {
        // The check is OK if any of the four lists is non-empty, and the detail always shows all
        // four counts, zeros included.
        val hasTargets = config.targets.isNotEmpty() || config.offTargets.isNotEmpty()
        val hasWifi = config.wifiOn.isNotEmpty() || config.wifiOff.isNotEmpty()
        return if (hasTargets || hasWifi) {
            CheckItem(
                "触发条件",
                CheckStatus.OK,
                buildString {
                    append("目标 ")
                    append(config.targets.size)
                    append(" 个 · 打开即关闭 ")
                    append(config.offTargets.size)
                    append(" 个 · Wi-Fi 开 ")
                    append(config.wifiOn.size)
                    append(" 个 / 关 ")
                    append(config.wifiOff.size)
                    append(" 个")
                },
            )
        } else {
            CheckItem("触发条件", CheckStatus.WARN, "还没有配置任何目标应用或 Wi-Fi 规则")
        }
    }

    private fun failureCheck(diag: Diagnostics, now: Long): CheckItem {
        if (diag.lastFailureAt <= 0L) {
            return CheckItem("最近失败", CheckStatus.OK, "没有记录到失败")
        }
        // A failure within the last 600,000 ms, boundary included, is WARN. An older one drops to
        // UNKNOWN rather than staying a warning.
        val fresh = now - diag.lastFailureAt <= TimeUnit.MINUTES.toMillis(10L)
        return CheckItem(
            "最近失败",
            if (fresh) CheckStatus.WARN else CheckStatus.UNKNOWN,
            "${failureLabel(diag)}（${ago(diag.lastFailureAt, now)}）",
        )
    }

    /**
     * The three known stage keys map to fixed text, any other non-empty stage is printed as is,
     * and an empty stage gets a placeholder. The package and the streak are appended only when
     * present.
     */
    private fun failureLabel(diag: Diagnostics): String = when {
        diag.lastFailureAt <= 0L -> "无"
        else -> buildString {
            append(
                when (diag.lastFailureStage) {
                    "enable" -> "拉起 VPN 失败"
                    "stop" -> "关闭 VPN 未成功"
                    "forceStop" -> "强制停止失败"
                    else -> diag.lastFailureStage.ifEmpty { "未知阶段" }
                },
            )
            if (diag.lastFailurePackage.isNotEmpty()) {
                append(" · ").append(diag.lastFailurePackage)
            }
            if (diag.lastFailureStreak > 0) {
                append(" · 连续 ").append(diag.lastFailureStreak).append(" 次")
            }
        }
    }

    /**
     * Values under one second print as whole milliseconds; from there on, seconds with one
     * decimal, e.g. 1,500 ms becomes 1.5.
     */
    private fun formatMs(ms: Long): String = when {
        ms < 1_000L -> "$ms 毫秒"
        else -> String.format(Locale.CHINA, "%.1f 秒", ms / 1000.0)
    }

    private fun moduleStateLabel(state: DiagnosticsPolicy.ModuleState): String = when (state) {
        DiagnosticsPolicy.ModuleState.CURRENT -> "当前版本运行中"
        DiagnosticsPolicy.ModuleState.OLD_CODE -> "system_server 仍是旧代码"
        DiagnosticsPolicy.ModuleState.STALE -> "心跳已过期"
        DiagnosticsPolicy.ModuleState.NEVER -> "从未注入"
    }

    /**
     * An empty or unrecognised rule falls to the "not reported" label.
     */
    private fun ruleLabel(rule: String): String = when (rule) {
        "target" -> "目标应用在前台"
        "wifiOn" -> "Wi-Fi 开启规则"
        "wifiOff" -> "Wi-Fi 关闭规则"
        "offTarget" -> "打开即关闭"
        "userOff" -> "手动关闭后等待重开"
        "disabled" -> "模块未生效"
        "paused" -> "磁贴已暂停"
        "networkDisabled" -> "网络类型已禁用"
        "idle" -> "空闲"
        else -> "未上报"
    }

    /**
     * The check is UNKNOWN only when both durations are missing. Otherwise each side is printed or
     * marked unrecorded on its own.
     */
    private fun timingCheck(diag: Diagnostics, now: Long): CheckItem {
        if (diag.lastOnMs <= 0L && diag.lastOffMs <= 0L) {
            return CheckItem("开关耗时", CheckStatus.UNKNOWN, "还没有记录到完整的开关过程")
        }
        // Slowness depends only on the enable time. The hint it adds goes on a second line, which
        // buildText flattens.
        val slow = diag.lastOnMs >= SLOW_ON_MS
        val detail = buildString {
            append("上次开启 ")
            append(if (diag.lastOnMs > 0L) "${formatMs(diag.lastOnMs)}（${ago(diag.lastOnAt, now)}）" else "未记录")
            append(" · 上次关闭 ")
            append(if (diag.lastOffMs > 0L) "${formatMs(diag.lastOffMs)}（${ago(diag.lastOffAt, now)}）" else "未记录")
            if (slow) {
                append("\n开启偏慢：看运行日志里是客户端建隧道慢，还是模块在反复重试")
            }
        }
        return CheckItem("开关耗时", if (slow) CheckStatus.WARN else CheckStatus.OK, detail)
    }

    /**
     * The branches are tried in order and the first match wins.
     */
    private fun vpnClientCheck(diag: Diagnostics): CheckItem {
        val pkg = diag.vpnPackage
        return when {
            pkg.isEmpty() -> CheckItem(
                "VPN 客户端", CheckStatus.FAIL, "还没有选择 VPN 客户端",
            )
            // The client must be known to be installed: null is treated like false and fails.
            diag.vpnInstalled != true -> CheckItem(
                "VPN 客户端", CheckStatus.FAIL,
                "$pkg 未安装，或无法查询。重新选择客户端后重试",
            )
            // This check and the service check below warn only on an explicit false, so a null
            // here passes through to OK.
            diag.vpnEnabled == false -> CheckItem(
                "VPN 客户端", CheckStatus.WARN,
                "$pkg 已被系统禁用，请在应用信息里启用",
            )
            diag.vpnHasService == false -> CheckItem(
                "VPN 客户端", CheckStatus.WARN,
                "$pkg 没有声明 VpnService，系统无法用它建立隧道",
            )
            else -> CheckItem(
                "VPN 客户端", CheckStatus.OK,
                "$pkg 已安装、启用并声明了 VpnService",
            )
        }
    }

    private fun vpnTunnelCheck(diag: Diagnostics): CheckItem {
        val actual = if (diag.vpnConnected) "已连接" else "未连接"
        // With no reported rule, the check returns before DiagnosticsPolicy is consulted.
        if (diag.activeRule.isEmpty()) {
            return CheckItem(
                "隧道状态", CheckStatus.UNKNOWN,
                "模块还没有上报规则；系统当前 $actual",
            )
        }
        return when (DiagnosticsPolicy.expectedVpn(diag.activeRule)) {
            DiagnosticsPolicy.ExpectedVpn.ON -> CheckItem(
                "隧道状态",
                if (diag.vpnConnected) CheckStatus.OK else CheckStatus.WARN,
                if (diag.vpnConnected) {
                    "规则要求开启，系统 VPN transport 已存在"
                } else {
                    "规则要求开启，但系统没有 VPN transport。可能仍在连接，或客户端没有建立隧道"
                },
            )
            DiagnosticsPolicy.ExpectedVpn.OFF -> CheckItem(
                "隧道状态",
                if (diag.vpnConnected) CheckStatus.WARN else CheckStatus.OK,
                if (diag.vpnConnected) {
                    "规则要求断开，但系统仍有 VPN transport。可能是其他 VPN，或关闭尚未完成"
                } else {
                    "规则要求断开，系统当前没有 VPN transport"
                },
            )
            // When the rule forces nothing, a connected tunnel is OK and a disconnected one is
            // UNKNOWN rather than a warning.
            DiagnosticsPolicy.ExpectedVpn.UNKNOWN -> CheckItem(
                "隧道状态",
                if (diag.vpnConnected) CheckStatus.OK else CheckStatus.UNKNOWN,
                "系统当前 $actual；当前规则不强制开启或关闭",
            )
        }
    }

    private fun yesNo(value: Boolean?): String = when (value) {
        true -> "是"
        false -> "否"
        null -> "未知"
    }

    /**
     * Every path appends, so the list always holds nine items in this order: module, scope,
     * client, network and rule, tunnel, timing, always-on, failure, config.
     */
    fun buildChecks(diagnostics: Diagnostics, config: Config): List<CheckItem> {
        val now = System.currentTimeMillis()
        val items = mutableListOf<CheckItem>()

        // This `when` covers all four ModuleState values; a new state needs a branch here and in
        // moduleStateLabel.
        items += when (diagnostics.moduleState) {
            DiagnosticsPolicy.ModuleState.CURRENT -> CheckItem(
                "模块运行", CheckStatus.OK,
                "心跳 ${ago(diagnostics.heartbeat, now)}，模块版本 v${diagnostics.moduleVersion} 与 App 一致",
            )
            DiagnosticsPolicy.ModuleState.OLD_CODE -> CheckItem(
                "模块运行", CheckStatus.WARN,
                "App 是 v${BuildConfig.VERSION_CODE}，system_server 仍加载 v${diagnostics.moduleVersion}。重启手机后新代码才会生效",
            )
            DiagnosticsPolicy.ModuleState.STALE -> CheckItem(
                "模块运行", CheckStatus.FAIL,
                "上次心跳在 ${ago(diagnostics.heartbeat, now)}，超过 90 秒没有新心跳。检查 LSPosed 是否启用模块、作用域是否只有「系统框架」",
            )
            DiagnosticsPolicy.ModuleState.NEVER -> CheckItem(
                "模块运行", CheckStatus.FAIL,
                "从未收到心跳。请在 LSPosed 中启用模块，作用域只勾「系统框架」，然后重启手机",
            )
        }
        // 作用域无法直接查询，只能由心跳推断
        items += CheckItem(
            "LSPosed 作用域",
            if (diagnostics.moduleState == DiagnosticsPolicy.ModuleState.CURRENT) {
                // The scope check is OK only when the heartbeat shows the current module version.
                CheckStatus.OK
            } else {
                CheckStatus.UNKNOWN
            },
            "只能通过系统框架心跳推断；请在 LSPosed 里确认本模块只勾选了「系统框架」",
        )

        items += vpnClientCheck(diagnostics)

        // A rule reported more than 90,000 ms ago is WARN. A non-empty rule with ruleUpdatedAt of
        // zero still counts as OK.
        val ruleStatus = when {
            diagnostics.activeRule.isEmpty() -> CheckStatus.UNKNOWN
            diagnostics.ruleUpdatedAt > 0L && now - diagnostics.ruleUpdatedAt > 90_000L -> CheckStatus.WARN
            else -> CheckStatus.OK
        }
        val ruleDetail = buildString {
            append(diagnostics.network)
            if (diagnostics.currentSsid.isNotEmpty()) append(" · ").append(diagnostics.currentSsid)
            // The rule line depends on ruleDetail being non-empty, not on activeRule.
            if (diagnostics.ruleDetail.isNotEmpty()) {
                append("\n当前：").append(ruleLabel(diagnostics.activeRule)).append("，").append(diagnostics.ruleDetail)
            } else {
                append("\n模块还没有上报当前规则")
            }
        }
        items += CheckItem("当前网络与规则", ruleStatus, ruleDetail)

        items += vpnTunnelCheck(diagnostics)
        items += timingCheck(diagnostics, now)

        // The rules that expect the tunnel on are matched here by literal strings, separately from
        // DiagnosticsPolicy.expectedVpn.
        val shouldOnTunnel = diagnostics.activeRule == "target" || diagnostics.activeRule == "wifiOn"
        // A null or empty always-on app gives UNKNOWN. A mismatch with config.vpnPackage only
        // warns when the rule wants the tunnel on; under "idle", a different app is still OK.
        val alwaysOnStatus = when {
            diagnostics.alwaysOnApp.isNullOrEmpty() -> CheckStatus.UNKNOWN
            shouldOnTunnel && diagnostics.alwaysOnApp != config.vpnPackage -> CheckStatus.WARN
            else -> CheckStatus.OK
        }
        val alwaysOnDetail = buildString {
            // Null and empty both print as unset.
            append("系统当前指向：").append(diagnostics.alwaysOnApp?.takeIf { it.isNotEmpty() } ?: "未设置")
            if (shouldOnTunnel && diagnostics.alwaysOnApp != config.vpnPackage) {
                append("\n规则要求开启 VPN，但设置尚未指向 ${config.vpnPackage}，可能正在切换")
            }
        }
        items += CheckItem("始终开启的 VPN", alwaysOnStatus, alwaysOnDetail)

        items += failureCheck(diagnostics, now)
        items += configCheck(config)
        return items
    }

    /**
     * This builds its own timestamp, and buildChecks below reads the clock again, so the two parts
     * can differ by a few milliseconds. The date formatter is local to each call.
     */
    fun buildText(diagnostics: Diagnostics, config: Config): String {
        val now = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return buildString {
            appendLine("ZalneVia 状态报告")
            appendLine("App：${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
            appendLine("模块：v${diagnostics.moduleVersion} · ${moduleStateLabel(diagnostics.moduleState)}")
            appendLine("心跳：${if (diagnostics.heartbeat > 0) "${sdf.format(Date(diagnostics.heartbeat))}（${ago(diagnostics.heartbeat, now)}）" else "从未"}")
            appendLine("网络：${diagnostics.network} · SSID=${diagnostics.currentSsid.ifEmpty { "无" }}")
            appendLine("VPN 包：${config.vpnPackage.ifEmpty { "未选择" }}")
            appendLine(
                "安装：${yesNo(diagnostics.vpnInstalled)} · 启用：${yesNo(diagnostics.vpnEnabled)} · " +
                    "VpnService：${yesNo(diagnostics.vpnHasService)}",
            )
            appendLine("隧道：${if (diagnostics.vpnConnected) "已连接" else "未连接"}")
            appendLine("always-on：${diagnostics.alwaysOnApp ?: "未设置"} · 接管：${if (diagnostics.takenByModule) "是" else "否"}")
            appendLine("当前规则：${ruleLabel(diagnostics.activeRule)} · ${diagnostics.ruleDetail}")
            appendLine(
                "规则更新时间：${if (diagnostics.ruleUpdatedAt > 0) sdf.format(Date(diagnostics.ruleUpdatedAt)) else "未上报"}",
            )
            appendLine("最近失败：${failureLabel(diagnostics)}")
            appendLine(
                "最近耗时：开启 ${if (diagnostics.lastOnMs > 0) formatMs(diagnostics.lastOnMs) else "未记录"} · " +
                    "关闭 ${if (diagnostics.lastOffMs > 0) formatMs(diagnostics.lastOffMs) else "未记录"}",
            )
            appendLine(
                "目标应用：${config.targets.size} · 打开即关闭：${config.offTargets.size} · " +
                    "Wi-Fi 开/关：${config.wifiOn.size}/${config.wifiOff.size}",
            )
            appendLine()
            appendLine("检查结果：")
            for (c in buildChecks(diagnostics, config)) {
                // The enum name tags each line, and newlines in a detail become " / " so every
                // check stays on one line.
                appendLine("[${c.status.name}] ${c.title}：${c.detail.replace("\n", " / ")}")
            }
            appendLine()
            appendLine("最近日志：")
            // Blank lines are dropped before the last 20 are taken, so up to 20 non-blank lines
            // appear, with no trailing newline.
            append(diagnostics.log.lines().filterNot { it.isBlank() }.takeLast(20).joinToString("\n"))
        }
    }
}
