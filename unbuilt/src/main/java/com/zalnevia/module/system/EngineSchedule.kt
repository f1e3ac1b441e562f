/*
 * Tracks whether the current time falls inside the configured weekly schedule window and keeps
 * exactly one timer armed for the next window edge. When the timer fires, `onScheduleBoundary`
 * recomputes the window state and compares it with the cached `scheduleInWindow`. Entering the
 * window can bring the VPN up, and leaving it can turn the VPN off. The timer is then rearmed.
 * `refreshSchedule` recomputes the cached flag without acting on it and reports whether it
 * flipped. Both paths write `scheduleInWindow` before rearming.
 */
package com.zalnevia.module.system

import android.content.Context

import com.zalnevia.module.Config

/**
 * A stale cached flag is ignored whenever the schedule is disabled.
 */
fun Engine.isScheduleActive(cfg: Config): Boolean = cfg.scheduleEnabled && scheduleInWindow

fun Engine.hasIdleTrigger(cfg: Config): Boolean = isWifiOnActive(cfg) || isScheduleActive(cfg)

fun Engine.adjustScheduleTimer(
    ctx: Context,
    cfg: Config,
) {
    // bumping the token invalidates ticks that are already queued
    scheduleToken++
    handler.removeCallbacks(scheduleTick)
    // The old tick has already been removed, so a disabled schedule leaves no timer running.
    if (!cfg.scheduleEnabled) return
    val now = SchedulePolicy.snapshot(System.currentTimeMillis())
    val delay =
        SchedulePolicy.minutesToBoundary(
            now.first,
            now.second,
            cfg.scheduleDays,
            cfg.scheduleStart,
            cfg.scheduleEnd,
        )
    // The policy returns minutes, so they are converted to milliseconds. For example, 90 minutes
    // to the next edge posts the tick 5,400,000 ms later.
    handler.postDelayed(scheduleTick, delay * 60_000L)
}

fun Engine.onScheduleBoundary() {
    val ctx = context() ?: return
    val cfg = ConfigRepo.getOrNull(ctx)
    if (cfg == null) {
        noteConfigMissing(ctx, "schedule")
        return
    }
    if (!cfg.scheduleEnabled) return
    // The previous state is captured before it is overwritten, so the edge direction can be
    // detected below.
    val wasActive = scheduleInWindow
    val now = SchedulePolicy.snapshot(System.currentTimeMillis())
    val active =
        SchedulePolicy.inWindow(
            now.first,
            now.second,
            cfg.scheduleDays,
            cfg.scheduleStart,
            cfg.scheduleEnd,
        )
    scheduleInWindow = active
    log(ctx, LogCat.NET, "schedule boundary -> ${if (active) "entered" else "left"} window")
    // While paused or disabled, the window flag is still kept current and the timer is rearmed,
    // but no VPN action is taken.
    if (automationPaused || !cfg.enabled) {
        adjustScheduleTimer(ctx, cfg)
        return
    }
    when {
        // On entering the window, the VPN starts only if the user has not switched it off, Wi-Fi
        // is not suppressing it, no off-app is in the foreground, and some idle trigger holds.
        active && !wasActive -> {
            if (!userOff &&
                !wifiSuppressed &&
                offAppForeground == null &&
                hasIdleTrigger(cfg)
            ) {
                offToken++
                val probe = ruleProbe()
                val matched = hitGroup(cfg, probe)
                // A matching rule narrows the config to that rule's client. Otherwise the base
                // config is used.
                val targetCfg = if (matched == null) cfg else cfg.forClient(matched.rule.vpnPackage, matched.rule.id)
                if (isNetworkAllowed(targetCfg)) {
                    log(ctx, LogCat.NET, "schedule start window -> turn on")
                    ensureVpn(ctx, targetCfg, matchedRule = matched?.rule)
                    startWatchdog()
                }
            }
        }
        // Leaving the window turns the VPN off only when `scheduleOffOutside` is set. Otherwise
        // the VPN stays as it is.
        !active && wasActive && cfg.scheduleOffOutside -> {
            log(ctx, LogCat.NET, "schedule left window -> turn off")
            offToken++
            turnOff("left schedule window")
        }
    }
    adjustScheduleTimer(ctx, cfg)
    publishRuntime(ctx)
}

fun Engine.refreshSchedule(
    ctx: Context,
    cfg: Config,
): Boolean {
    val previous = scheduleInWindow
    val active =
        if (cfg.scheduleEnabled) {
            val now = SchedulePolicy.snapshot(System.currentTimeMillis())
            SchedulePolicy.inWindow(now.first, now.second, cfg.scheduleDays, cfg.scheduleStart, cfg.scheduleEnd)
        } else {
            false
        }
    scheduleInWindow = active
    adjustScheduleTimer(ctx, cfg)
    // Returns true only on a flip. Disabling the schedule while inside the window forces false and
    // so returns true.
    return active != previous
}
