/*
 * Selects the rule group that matches the current probe, checks whether a pending switch still
 * applies, and tracks repeated switch failures for backoff. hitGroup returns the first enabled
 * rule hit by WiFi, then by the foreground app, then by alive targets, scanning in config rule
 * order. Each switch attempt builds a new SwitchTrouble from the old one.
 */
package com.zalnevia.module.system

import com.zalnevia.module.Config
import com.zalnevia.module.VpnRule

/** [ruleId] 在 [now] 时是否仍处于退避中。 */
internal fun SwitchTrouble.blocked(ruleId: String, now: Long): Boolean =
    now < blockedUntil && ruleId == this.ruleId

/**
 * 记一次切换尝试：同一规则且距上次不超过 [SWITCH_RETRY_WINDOW_MS] 才算连续失败，否则从 1 重计。
 * 连续达到 [MAX_SWITCH_FAILS] 次就退避 [SWITCH_BACKOFF_MS]；否则保留尚未到期的退避。
 */
internal fun SwitchTrouble.noteAttempt(ruleId: String, now: Long): SwitchTrouble {
    // The window is measured from the previous attempt, because lastAt becomes now each time.
    // Example: with fails at 2 on the same rule, an attempt 10 s later gives 3 and a backoff until
    // now plus 120 s, while one 40 s later restarts at 1.
    val count = if (ruleId == this.ruleId && now - lastAt <= SWITCH_RETRY_WINDOW_MS) fails + 1 else 1
    val until = if (count >= MAX_SWITCH_FAILS) {
        now + SWITCH_BACKOFF_MS
    } else if (blockedUntil > now) {
        blockedUntil
    } else {
        0L
    }
    return SwitchTrouble(ruleId, count, now, until)
}

/** 连续失败达到这个次数就进入退避。 */
internal const val MAX_SWITCH_FAILS = 3

/** 两次尝试相隔不超过这个时长才算连续失败。 */
internal const val SWITCH_RETRY_WINDOW_MS = 30_000L

/** 达到 [MAX_SWITCH_FAILS] 后的退避时长。 */
internal const val SWITCH_BACKOFF_MS = 120_000L

/** 组取标：label；空了退包名简称。 */
internal fun groupTag(rule: VpnRule): String =
    rule.label.ifBlank { rule.vpnPackage.shortPackage() }.ifBlank { "" }

/** 因连上匹配的 WiFi 而命中。 */
internal const val REASON_WIFI = "wifiOn"

/** 因 target 应用而命中。 */
internal const val REASON_TARGET = "target"

/** 包名简称：至少两段时去掉前两段（com.example.client → client），否则原样返回。 */
private fun String.shortPackage(): String {
    val parts = split('.')
    // Example: org.foo.bar.baz becomes bar.baz, and a single-segment name is returned unchanged.
    return if (parts.size >= 2) parts.drop(2).joinToString(".") else this
}

/** 启用中、vpnPackage 为 [packageName] 的第一条规则。 */
internal fun Config.ruleOfPackage(packageName: String): VpnRule? = rules.firstOrNull {
    // Rules are scanned in config order, and a disabled rule is skipped even if it comes first.
    it.vpnPackage == packageName && it.enabled
}

/**
 * 按优先级找命中的规则组：先 WiFi（wifiOn），再前台应用，最后在场的活 target。
 * 只看启用且填了 vpnPackage 的规则；都不中返回 null。
 */
internal fun Config.hitGroup(
    probe: RuleProbe,
): GroupHit? {
    val candidates = rules.filter { it.enabled && it.vpnPackage.isNotEmpty() }
    if (candidates.isEmpty()) return null
    // The WiFi check runs only on WiFi with a non-empty SSID, and this hit carries no witness
    // list.
    if (probe.isWifi) probe.ssid?.takeIf { it.isNotEmpty() }?.let { ssid ->
        candidates.firstOrNull { WifiRule.matchesAny(it.wifiOn, ssid, probe.bssid) }?.let {
            return GroupHit(it, REASON_WIFI)
        }
    }
    // 前台应用在某组的 targets 里 → target 命中，见证就是前台应用。
    val fg = probe.foreground?.takeIf { it.isNotEmpty() }
    if (fg != null) {
        candidates.firstOrNull { fg in it.targets }?.let { return GroupHit(it, REASON_TARGET, listOf(fg)) }
    }
    // 前台没命中：有活着的 target 属于某组 → target 命中，见证是其中属于该组的那些。
    if (probe.aliveTargets.isNotEmpty()) {
        candidates.firstOrNull { it.targets.any(probe.aliveTargets::contains) }?.let {
            // Witnesses keep the order of aliveTargets and include only this rule's targets.
            val w = probe.aliveTargets.filter(it.targets::contains)
            return GroupHit(it, REASON_TARGET, w)
        }
    }
    return null
}

/**
 * 进行中的切换是否仍然需要：
 *  - 没有待切规则（[pendingRuleId] 为空）时，要求当前也没有命中；
 *  - 否则要求当前命中的仍是那条规则。
 */
internal fun switchStillWanted(pendingRuleId: String, hit: GroupHit?): Boolean =
    if (pendingRuleId.isEmpty()) hit == null else hit?.rule?.id == pendingRuleId
