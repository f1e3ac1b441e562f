/*
 * Decides which rule currently governs the VPN and reports it. judge runs fixed-priority checks
 * and returns the first that matches, along with the labels of the checks it passed. currentRule
 * and publishRuntime both use that verdict. publishRuntime pushes the verdict to the status
 * notification and broadcast on every call. It sends runtime diagnostics only when a key built
 * from the verdict, transport, foreground app and start block changes, or after 5 seconds, using
 * lastRuntimeKey and lastRuntimeAt. startBlock turns recent apply and start timing into a
 * StartBlockPolicy input.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock
import com.zalnevia.module.Config
import de.robv.android.xposed.XposedBridge

/**
 * connectedAt is on the elapsedRealtime clock; subtracting the time since then from the wall clock
 * gives a wall-clock start, e.g. connected 60000 ms ago gives currentTimeMillis() - 60000. A value
 * of 0 means not connected and is passed through as 0.
 */
private fun connectedSince(engine: Engine): Long {
    if (engine.connectedAt == 0L) return 0L
    val elapsed = SystemClock.elapsedRealtime() - engine.connectedAt
    return System.currentTimeMillis() - elapsed
}

internal fun Engine.currentRule(cfg: Config): Pair<String, String> {
    // With a null context, ssidForLog passes false as its full-SSID flag to SsidMask.of.
    val verdict = judge(cfg, null)
    return verdict.rule to verdict.detail
}

/** 按优先级逐项判定当前规则；已通过的检查项按顺序记入排除轨迹。 */
internal fun Engine.judge(cfg: Config, ctx: Context?): RuleVerdict {
    val traceParts = ArrayList<String>(9)

    // verdict reads traceParts when it is called, so the trace holds only the checks passed so
    // far, e.g. a batteryLow result carries "已排除：模块开关 · 暂停 · Wi-Fi关".
    fun verdict(rule: String, detail: String) = RuleVerdict(rule, detail, ruleTraceText(traceParts))

    if (!cfg.enabled || !cfg.hasAnyClient()) return verdict("disabled", "模块已关闭或未选择 VPN 客户端")
    traceParts += "模块开关"
    if (automationPaused) return verdict("paused", "快捷磁贴已暂停自动联动")
    traceParts += "暂停"
    if (wifiSuppressed) {
        val ssid = currentSsid
        val detail = if (ssid != null) "Wi-Fi \"${ssidForLog(ctx, ssid)}\" 命中关闭规则" else "命中关闭 Wi-Fi 规则"
        return verdict("wifiOff", detail)
    }
    traceParts += "Wi-Fi关"
    if (isBatteryLowActive(cfg)) return verdict("batteryLow", "电量 ${batteryLevel}% 偏低，保持断开")
    traceParts += "低电量"
    if (cfg.scheduleEnabled && cfg.scheduleOffOutside && !scheduleInWindow) return verdict("scheduleOff", "当前不在时段开启窗口内")
    traceParts += "时段窗口"
    // 打开即关闭的应用在前台时保持断开
    offAppForeground?.let { return verdict("offTarget", "打开 $it 时保持断开") }
    traceParts += "打开即关闭"
    val probe = ruleProbe()
    // When a rule group hits, the plain Wi-Fi-on and schedule checks below are skipped (they
    // require groupHit == null), so the group's own reason takes precedence.
    val groupHit = hitGroup(cfg, probe)
    if (groupHit?.reason == "wifiOn") return verdict("wifiOn", "Wi-Fi \"${ssidForLog(ctx, currentSsid)}\" 命中${groupTag(groupHit.rule)}的开启规则")
    if (groupHit == null && isWifiOnActive(cfg)) return verdict("wifiOn", "Wi-Fi \"${ssidForLog(ctx, currentSsid)}\" 命中开启规则")
    traceParts += "Wi-Fi开"
    if (groupHit == null && isScheduleActive(cfg)) return verdict("scheduleOn", "当前处于时段开启窗口")
    traceParts += "时段开"
    // 有规则组命中时，用命中规则自己的目标和客户端配置判断网络策略
    val rawAlive = if (groupHit == null) aliveTargets else groupHit.matched.toSet()
    val activeCfg = if (groupHit == null) cfg
        else cfg.forClient(groupHit.rule.vpnPackage, groupHit.rule.id)
    if (!anyTargetAllowedOnNetwork(activeCfg, rawAlive)) {
        return verdict("networkDisabled", "当前网络类型已关闭自动开关")
    }
    traceParts += "网络类型"
    if (userOffBlocks(groupHit)) {
        return verdict("userOff", "已手动关闭，等待重新打开目标应用")
    }
    traceParts += "手动关闭"
    // A group hit with no matched apps falls through to the global aliveTargets check and then to
    // idle.
    if (groupHit != null && groupHit.matched.isNotEmpty()) {
        // Lists at most three names; e.g. five matches show three names followed by " 等 5 个".
        return verdict("target", "目标应用在前台：${groupHit.matched.take(3).joinToString("、")}" +
            (if (groupHit.matched.size > 3) " 等 ${groupHit.matched.size} 个" else "") +
            " · ${groupTag(groupHit.rule)}")
    }
    if (aliveTargets.isNotEmpty()) return verdict("target", "目标应用在前台：${aliveTargets.take(3).joinToString("、")}" +
        (if (aliveTargets.size > 3) " 等 ${aliveTargets.size} 个" else ""))
    return verdict("idle", "当前没有目标应用或触发条件")
}

/**
 * The list is empty only when the very first check returns, which gives an empty trace.
 */
internal fun ruleTraceText(excluded: List<String>): String {
    if (excluded.isEmpty()) return ""
    return "已排除：${excluded.joinToString(" · ")}"
}

/** 按配置决定日志里显示完整 SSID 还是掩码后的 SSID。 */
internal fun Engine.ssidForLog(ctx: Context?, ssid: String?): String =
    SsidMask.of(ssid, ctx?.let { runCatching { ConfigRepo.getOrNull(it)?.fullSsid == true }.getOrDefault(false) } == true)

/**
 * Each message goes to both the Xposed log and ModuleLog.
 */
internal fun Engine.log(ctx: Context?, message: String) {
    XposedBridge.log("[ZalneVia] $message")
    ModuleLog.append(ctx, message)
}

/**
 * 把当前规则判定同步到状态通知和状态广播；运行时诊断只在内容变化或距上次发布满 5 秒时发布。
 */
internal fun Engine.publishRuntime(ctx: Context?) {
    // Without a context nothing is read or published.
    if (ctx == null) return
    // Any exception while reading config or publishing is swallowed, so callers such as
    // togglePause keep running.
    runCatching {
        val cfg = ConfigRepo.get(ctx)
        val verdict = judge(cfg, ctx)
        val fxView = verdict.rule
        val reasonView = verdict.detail
        val probeHit = hitGroup(cfg, ruleProbe())
        // Notification config follows the rule group that hits now, otherwise the client and rule
        // recorded in activePkg and activeRuleId.
        val displayCfg = probeHit?.let { hit ->
            cfg.forClient(hit.rule.vpnPackage, hit.rule.id)
        } ?: cfg.forClient(activePkg, activeRuleId)
        StatusNotification.sync(ctx, displayCfg, fxView, reasonView, connectedSince(this),
            isVpnOnForDisplay(ctx), automationPaused)
        StatusNotification.broadcastState(ctx, isVpnOnForDisplay(ctx), fxView,
            connectedSince(this))
        val vpnOnNow = hasVpnTransport(ctx)
        // These three rules are the verdicts that want the VPN on; all others want it off.
        val wantOnView = fxView == "target" || fxView == "wifiOn" || fxView == "scheduleOn"
        val pkgForReadiness = if (wantOnView) displayCfg.vpnPackage else cfg.vpnPackage
        // Readiness, attempt count and start block are computed only when the VPN is wanted but no
        // VPN transport exists; otherwise READY, 0 and null.
        val readiness = if (wantOnView && !vpnOnNow) {
            ReadinessPolicy.assess(Packages.factsOf(ctx, pkgForReadiness))
        } else ClientReadiness.READY
        val externalAttempts = if (wantOnView && !vpnOnNow) maxOf(this.externalAttempts, this.reapplyCount) else 0
        val block = if (wantOnView && !vpnOnNow) startBlock(this, ctx, displayCfg, readiness, vpnOnNow) else null
        // 诊断发布的去重键
        val publishKey = buildString { append(fxView); append('|'); append(reasonView); append('|')
            append(verdict.trace); append('|'); append(lastTransport); append('|')
            append(lastForeground.orEmpty()); append('|'); append(block?.let { it.text + "/" + it.needsUser }.orEmpty()) }
        val now = SystemClock.elapsedRealtime()
        // Unchanged keys are still re-sent every 5 s, e.g. an identical key 3000 ms after the last
        // publish is skipped, but at 5000 ms it goes out again.
        if (publishKey != lastRuntimeKey || now - lastRuntimeAt >= 5_000L) {
            lastRuntimeKey = publishKey
            lastRuntimeAt = now
            RuntimeDiagnostics.publishRuntime(
                ctx, fxView, reasonView, lastTransport, lastForeground,
                block?.text.orEmpty(), block?.needsUser == true,
                readiness = readiness.name, externalAttempts = externalAttempts,
                ruleTrace = verdict.trace,
                externallyManaged = vpnOnNow ||
                    ExternalControl.everConnected(ctx, pkgForReadiness),
            )
        }
    }
}

internal fun Engine.ruleProbe() = RuleProbe(
    ssid = currentSsid,
    onWifi = lastTransport == 1,
    alive = aliveTargets,
    foreground = lastForeground,
    bssid = currentBssid,
)

private fun startBlock(
    engine: Engine, ctx: Context, cfg: Config, readiness: ClientReadiness, vpnOnNow: Boolean,
) = run {
    val nowMs = SystemClock.elapsedRealtime()
    val isExt = ExternalControl.modeOf(ctx, cfg.vpnPackage) != null
    // elapsedMs is Long.MAX_VALUE when nothing was applied yet, so the remaining reject window
    // clamps to 0; applied 1000 ms ago under external control leaves 3000 - 1000 = 2000 ms.
    val windowMs = if (isExt) 3000L else 4000L
    val elapsedMs = if (engine.lastApplyAt == 0L) Long.MAX_VALUE else nowMs - engine.lastApplyAt
    StartBlockPolicy.of(
        BlockInput(
            wantOn = true, vpnOnNow = vpnOnNow, readiness = readiness,
            externalAttempts = maxOf(engine.externalAttempts, engine.reapplyCount),
            rejectWindowLeftMs = (windowMs - elapsedMs).coerceAtLeast(0L),
            inNoticeWindow = engine.externalAttempts > 0 && engine.lastStartAt != 0L &&
                nowMs - engine.lastStartAt < 4000L,
            everConnected = ExternalControl.everConnected(ctx, cfg.vpnPackage),
        ),
    )
}

/**
 * 手动关闭后是否阻止自动开启：未记录规则时一律阻止，否则只阻止同一规则的命中。
 */
internal fun Engine.userOffBlocks(
    groupHit: GroupHit?,
): Boolean {
    // Without a manual-off flag nothing is blocked.
    if (!userOff) return false
    val userOffRule = this.userOffRule ?: return true
    val running = groupHit?.rule?.id
    // A null groupHit gives a null id, which never equals a recorded rule id, so only a hit on the
    // same rule is blocked.
    return running == userOffRule
}

/**
 * Prefixes the category tag and then writes through the two-argument log above.
 */
internal fun Engine.log(ctx: Context?, cat: LogCat, message: String) {
    log(ctx, "[${cat.tag}] $message")
}
