/*
 * Turns raw framework heartbeat, version, rule and log values into the texts and tone shown on the
 * diagnostics page. summarize is the entry point. It derives a ModuleState through moduleState and
 * isHeartbeatFresh, and treats CURRENT and OLD_CODE as alive. When not alive it blanks the
 * foreground, rule and actual fields to "未知". expectedVpn feeds both vpnMismatch and the tone
 * choice, ruleLabel turns rule keys into text, and lastEvent picks the newest log line. Every
 * function takes now as a parameter, so the caller supplies the clock.
 */
package com.zalnevia.module.ui

/**
 * 排障页不直接对优化框架心跳值做 UI 判断；这里集中定义“心跳是否仍代表当前进程”和“模块版本是否新鲜”。
 */
object DiagnosticsPolicy {
    /**
     * Freshness is inclusive, so a heartbeat at 1000 is still fresh at now 91000 and stale at
     * 91001.
     */
    const val HEARTBEAT_FRESH_MS: Long = 90_000L

    /**
     * Only CURRENT and OLD_CODE come from a fresh heartbeat; STALE and NEVER both mean no recent
     * heartbeat.
     */
    enum class ModuleState { CURRENT, OLD_CODE, STALE, NEVER }

    /** 实际 VPN 状态一栏的着色。 */
    enum class Tone { NORMAL, WARN, MUTED }

    /** 当前生效规则期望的 VPN 状态；无法判断时为 UNKNOWN。 */
    enum class ExpectedVpn { ON, OFF, UNKNOWN }

    /** 未列出的规则（如 paused、idle、disabled）无法给出期望状态，返回 UNKNOWN。 */
    fun expectedVpn(activeRule: String): ExpectedVpn = when (activeRule) {
        "target", "wifiOn" -> ExpectedVpn.ON
        // 当前网络停用自动开关时同样期望断开。
        "wifiOff", "offTarget", "userOff", "networkDisabled" -> ExpectedVpn.OFF
        else -> ExpectedVpn.UNKNOWN
    }

    /**
     * Returns 0 for a heartbeat of 0 or below and for a heartbeat in the future, so formatAge
     * never receives a negative age.
     */
    fun heartbeatAge(lastHeartbeat: Long, now: Long): Long =
        if (lastHeartbeat > 0L && now >= lastHeartbeat) now - lastHeartbeat else 0L

    /** 未来心跳视为无效。 */
    fun isHeartbeatFresh(lastHeartbeat: Long, now: Long): Boolean =
        lastHeartbeat > 0L && now >= lastHeartbeat && now - lastHeartbeat <= HEARTBEAT_FRESH_MS

    /**
     * Freshness is checked before versions, so a stale heartbeat yields STALE or NEVER even when
     * the versions differ; versions are compared only while the heartbeat is fresh.
     */
    fun moduleState(
        lastHeartbeat: Long,
        frameworkVersion: Int,
        appVersion: Int,
        now: Long,
    ): ModuleState = when {
        !isHeartbeatFresh(lastHeartbeat, now) -> if (lastHeartbeat > 0L) ModuleState.STALE else ModuleState.NEVER
        // 本次启动前可能已经有运行中的系统服务；换新 APK 后旧码继续运行也必须显式提示重启。
        frameworkVersion != appVersion -> ModuleState.OLD_CODE
        else -> ModuleState.CURRENT
    }

    /**
     * Returns null when the rule has no expectation, so no mismatch can be judged; for example,
     * "wifiOn" with the VPN down gives true.
     */
    fun vpnMismatch(activeRule: String, vpnConnected: Boolean): Boolean? =
        when (expectedVpn(activeRule)) {
            ExpectedVpn.UNKNOWN -> null
            ExpectedVpn.ON -> !vpnConnected
            ExpectedVpn.OFF -> vpnConnected
        }

    /**
     * Gives the last non-blank line trimmed, or an empty string for an empty or all-blank log; for
     * example, "a\n b \n\n" gives "b".
     */
    fun lastEvent(log: String): String =
        log.lineSequence()
            .filter(String::isNotBlank)
            .lastOrNull()
            ?.trim()
            .orEmpty()

    /**
     * An empty rule means nothing has been received yet; keys not listed here are shown as they
     * are.
     */
    fun ruleLabel(rule: String): String = when (rule) {
        "" -> "尚未收到规则"
        "idle" -> "没有触发条件"
        "offTarget" -> "打开即关闭 → 应断开"
        "target" -> "目标应用 → 应连接"
        "wifiOff" -> "Wi-Fi 规则 → 应断开"
        "wifiOn" -> "Wi-Fi 规则 → 应连接"
        "networkDisabled" -> "当前网络已停用自动开关"
        "userOff" -> "手动断开 → 等待重新打开"
        "disabled" -> "未启用或未选客户端"
        "paused" -> "已暂停 → 不干预"
        else -> rule
    }

    fun summarize(
        lastHeartbeat: Long,
        frameworkVersion: Int,
        appVersion: Int,
        paused: Boolean,
        activeRule: String,
        ruleDetail: String,
        foreground: String,
        vpnConnected: Boolean,
        network: String,
        log: String,
        now: Long,
    ): StatusSummary {
        val state = moduleState(lastHeartbeat, frameworkVersion, appVersion, now)
        val alive = state == ModuleState.CURRENT || state == ModuleState.OLD_CODE
        val age = heartbeatAge(lastHeartbeat, now)
        val expected = expectedVpn(activeRule)
        // "== true" turns the null of an UNKNOWN expectation into false, so such rules never raise
        // the warning tone.
        val mismatch = vpnMismatch(activeRule, vpnConnected) == true

        val headline = when {
            // Only a heartbeat of exactly 0 counts as never injected; any other non-alive state
            // reports the module as not running.
            !alive && lastHeartbeat == 0L -> "等待注入"
            !alive -> "模块未运行"
            state == ModuleState.OLD_CODE -> "运行中（旧代码）"
            paused -> "已暂停"
            else -> "运行中"
        }
        val subtitle = when {
            !alive && lastHeartbeat == 0L -> "超过 90 秒没有收到系统框架心跳，去 LSPosed 里检查作用域并重启"
            !alive -> "心跳已中断，最后一次是 ${formatAge(age)}前"
            state == ModuleState.OLD_CODE -> "App 是 v$appVersion，系统框架仍是 v$frameworkVersion，重启手机后生效"
            paused -> "快捷磁贴暂停了自动联动，点「恢复联动」或磁贴恢复"
            else -> "心跳 ${formatAge(age)}前 · 当前网络 $network"
        }

        // 未检测到前台要写出“没有目标应用在前台”，避免空串在 UI 上消失导致误读。
        val fgText = when {
            !alive -> "未知"
            foreground.isNotBlank() -> foreground
            else -> "无（当前没有目标应用在前台）"
        }
        val ruleText = when {
            !alive -> "未知"
            ruleDetail.isNotBlank() -> "${ruleLabel(activeRule)} · $ruleDetail"
            else -> ruleLabel(activeRule)
        }
        val actual = when {
            !alive -> "未知"
            vpnConnected -> "已连接"
            else -> "未连接"
        }
        // CURRENT 与 OLD_CODE 都保持数据可用性着色；“可能运行旧版”已通过 headline/subtitle 说明。
        val tone = when {
            !alive -> Tone.MUTED
            // 实际状态与规则期望不符时告警。
            mismatch -> Tone.WARN
            // Connected with an UNKNOWN expectation, such as "paused", stays MUTED; only a
            // connection the rule asks for is NORMAL.
            vpnConnected && expected == ExpectedVpn.ON -> Tone.NORMAL
            else -> Tone.MUTED
        }
        return StatusSummary(
            headline = headline,
            subtitle = subtitle,
            foreground = fgText,
            rule = ruleText,
            actual = actual,
            actualTone = tone,
            lastAction = lastEvent(log).ifBlank { "暂无记录" },
        )
    }

    /**
     * Integer division truncates, so 59999 ms gives "59 秒", 125000 ms gives "2 分钟" and 7199999 ms
     * gives "1 小时".
     */
    private fun formatAge(ageMs: Long): String {
        val s = ageMs / 1000L
        return when {
            s < 1L -> "刚刚"
            s < 60L -> "$s 秒"
            s < 3600L -> "${s / 60L} 分钟"
            else -> "${s / 3600L} 小时"
        }
    }

    data class StatusSummary(
        val headline: String,
        val subtitle: String,
        val foreground: String,
        val rule: String,
        val actual: String,
        val actualTone: Tone,
        val lastAction: String,
    )
}
