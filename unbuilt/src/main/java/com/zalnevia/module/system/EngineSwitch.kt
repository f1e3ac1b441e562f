/*
 * Switches the running VPN from one client to another in two phases. `maybeSwitch` resolves the
 * active client and compares it with the wanted rule. `requestSwitch` throttles the attempt,
 * records it in `pendingSwitchRuleId` and `pendingSwitchAt`, and turns the current VPN off.
 * `resumePendingSwitch` later consumes that record, rechecks that the switch is still wanted and
 * fresh, and starts the target client. `takeSwitchToast` hands out the resulting message once.
 * `switchTrouble` counts unfinished attempts per rule and can park further switches.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock

import com.zalnevia.module.Config

/**
 * This is the freshness limit for both a queued switch and its completion toast.
 */
const val PENDING_SWITCH_TTL_MS = 30_000L

fun Engine.hasPendingSwitch(): Boolean = pendingSwitchRuleId != null

fun Engine.resolveActivePkg(
    ctx: Context,
    cfg: Config,
): String {
    // A cached client always wins. Recovery from the always-on setting is tried only when none is
    // known.
    if (activePkg.isNotEmpty()) return activePkg
    val recovered = VpnSwitcher.currentAlwaysOn(ctx) ?: return ""
    // An always-on package outside the known clients is treated as unknown, so no switch is
    // attempted.
    if (recovered !in cfg.knownClients()) return ""
    activePkg = recovered
    // The rule id is empty when no rule maps to the recovered package.
    activeRuleId = ruleOfPackage(cfg, recovered)?.id.orEmpty()
    log(ctx, LogCat.DIAG, "active client recovered from always_on: $recovered")
    return recovered
}

fun Engine.requestSwitch(
    ctx: Context,
    rule: com.zalnevia.module.VpnRule,
    now: Long,
): SwitchDecision {
    if (blocked(switchTrouble, rule.id, now)) {
        // log at most every 30s while the switch stays blocked
        if (now - switchBlockLoggedAt > 30_000L) {
            switchBlockLoggedAt = now
            log(
                ctx, LogCat.START,
                "switch to ${groupTag(rule)} parked: ${switchTrouble.fails} attempts in a row did not finish, waiting 120s",
            )
        }
        return SwitchDecision.DEFERRED
    }
    // At most one switch starts per 10 s. A request 5 s after the last one is deferred without
    // touching the failure count.
    if (now - lastSwitchAt < 10_000L) return SwitchDecision.DEFERRED
    lastSwitchAt = now
    // Each attempt is counted before teardown, so repeated unfinished switches eventually make
    // `blocked` park this rule.
    switchTrouble = noteAttempt(switchTrouble, rule.id, now)
    pendingSwitchRuleId = rule.id
    pendingSwitchAt = now
    log(ctx, LogCat.START, "switch: ${activePkg.ifEmpty { "?" }} -> ${rule.vpnPackage} (${groupTag(rule)})")
    toast(ctx, "\u6b63\u5728\u5207\u6362\u5230${groupTag(rule)}", ConfigRepo.get(ctx).toastEnabled)
    // This only tears down the current client. The target is started by `resumePendingSwitch`.
    turnOff("switch to ${groupTag(rule)}")
    return SwitchDecision.STARTED
}

fun Engine.maybeSwitch(
    ctx: Context,
    want: com.zalnevia.module.VpnRule,
    vpnOn: Boolean,
    cfg: Config,
): SwitchDecision {
    if (!vpnOn || want.vpnPackage.isEmpty()) return SwitchDecision.NONE
    val active = resolveActivePkg(ctx, cfg)
    // `UNKNOWN` is returned when the running client cannot be identified. Its log is throttled to
    // once per 30 s.
    if (active.isEmpty()) {
        val now = SystemClock.elapsedRealtime()
        if (now - unknownClientLoggedAt > 30_000L) {
            unknownClientLoggedAt = now
            val alwaysOn = VpnSwitcher.currentAlwaysOn(ctx).orEmpty()
            log(
                ctx, LogCat.DIAG,
                "vpn is on but the client is unknown (always_on='${alwaysOn.ifEmpty { "-" }}') -> cannot switch to ${groupTag(want)}",
            )
        }
        return SwitchDecision.UNKNOWN
    }
    if (active == want.vpnPackage) return SwitchDecision.NONE
    return requestSwitch(ctx, want, SystemClock.elapsedRealtime())
}

fun Engine.resumePendingSwitch(ctx: Context) {
    // The record is cleared up front, so each request is consumed at most once, even when it is
    // dropped below.
    val ruleId = pendingSwitchRuleId ?: return
    pendingSwitchRuleId = null
    val now = SystemClock.elapsedRealtime()
    // For example, a request made at 100,000 ms and resumed at 131,000 ms is 31,000 ms old and is
    // dropped.
    if (now - pendingSwitchAt > PENDING_SWITCH_TTL_MS) {
        log(ctx, LogCat.START, "switch dropped: \u6392\u961f\u7684\u8bf7\u6c42\u5df2\u7ecf\u8fc7\u671f")
        return
    }
    val cfg = ConfigRepo.get(ctx)
    // an empty rule id stands for the default rule
    val rule = if (ruleId.isNotEmpty()) cfg.rules.find { it.id == ruleId && it.enabled } else cfg.defaultRule()
    if (rule == null || rule.vpnPackage.isEmpty()) return
    if (!cfg.enabled || automationPaused || screenOffActive || wifiSuppressed) return

    val probe = ruleProbe()
    val current = hitGroup(cfg, probe)
    // The request is rechecked against the rule matching now, so a stale request cannot override
    // the current match.
    if (!switchStillWanted(ruleId, current)) {
        val currentLabel = if (current == null) "\u9ed8\u8ba4\u7ec4" else groupTag(current.rule)
        log(ctx, LogCat.START, "switch to ${groupTag(rule)} dropped: \u73b0\u5728\u547d\u4e2d$currentLabel")
        return
    }
    log(ctx, LogCat.START, "switch: starting ${rule.vpnPackage} (${groupTag(rule)})")
    switchToast = "\u5df2\u5207\u6362\u5230${groupTag(rule)}"
    switchToastAt = now
    // The flag is raised only while `ensureVpn` runs. The `finally` block clears it even if the
    // call throws.
    switchInProgress = true
    try {
        ensureVpn(ctx, cfg.forClient(rule.vpnPackage, rule.id), matchedRule = rule)
    } finally {
        switchInProgress = false
    }
    startWatchdog()
}

fun Engine.takeSwitchToast(): String? {
    val text = switchToast ?: return null
    switchToast = null
    // The toast is cleared on every read but returned only within 30 s of being set. A read 35 s
    // later yields null.
    return if (SystemClock.elapsedRealtime() - switchToastAt <= PENDING_SWITCH_TTL_MS) text else null
}
