/*
 * Extension functions on Engine that read the running-process list and run the periodic watchdog
 * on the engine's handler. startWatchdog posts the watchdog callback, and each watchdogTick
 * reloads config, schedule, battery and network state. It then passes a fixed chain of guards and
 * either turns the VPN on or off, or posts itself again. The shared flag watchdogRunning marks a
 * live loop: guards that return without posting clear it so that startWatchdog can start the loop
 * again. connectingTicks counts ticks in a row that end without a VPN transport, and it sets the
 * retry delay.
 */
package com.zalnevia.module.system

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.net.NetworkCapabilities
import android.os.Process

/**
 * Returns three states. null means the list could not be read or gives no real view. false means
 * there are no targets. true means some process is named exactly after a target or
 * "target:suffix". For example, target "com.a" matches "com.a:svc" but not "com.ab". The
 * visibility check runs before the empty-target check, so empty targets can still yield null.
 */
fun Engine.anyTargetAlive(ctx: Context, processes: List<RunningAppProcessInfo>? = null, targets: Set<String> = aliveTargets): Boolean? {
    val list = processes ?: runningProcesses(ctx) ?: return null
    // Only our own processes are visible: the answer cannot be trusted.
    if (list.none { it.uid != Process.myUid() }) return null
    if (targets.isEmpty()) return false
    return targets.any { target -> list.any { it.processName == target || it.processName.startsWith("$target:") } }
}

/**
 * Unlike anyTargetAlive, an unreadable list gives false rather than null, and there is no own-uid
 * visibility check.
 */
fun Engine.isProcessAlive(ctx: Context, pkg: String, processes: List<RunningAppProcessInfo>? = null): Boolean {
    val list = processes ?: runningProcesses(ctx) ?: return false
    return list.any { it.processName == pkg || it.processName.startsWith("$pkg:") }
}

fun Engine.isProcessForeground(ctx: Context, pkg: String): Boolean {
    val list = runningProcesses(ctx) ?: return false
    // Importance values go down as priority goes up, so <= IMPORTANCE_FOREGROUND accepts
    // foreground or anything ranked above it.
    return list.any { (it.processName == pkg || it.processName.startsWith("$pkg:")) && it.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
}

fun Engine.runningProcesses(ctx: Context): List<RunningAppProcessInfo>? {
    val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
    // A thrown exception becomes null, the same as a missing ActivityManager, so callers treat
    // both as "unknown".
    return runCatching { am.runningAppProcesses }.getOrNull()
}

fun Engine.startWatchdog() {
    // The guard makes repeated starts no-ops, so only one delayed post is queued per loop.
    if (watchdogRunning) return
    watchdogRunning = true
    connectingTicks = 0
    handler.postDelayed(watchdog, 900L)
}

fun Engine.stopWatchdog() {
    watchdogRunning = false
    connectingTicks = 0
    // This drops any pending post, so a tick that is already queued never runs after a stop.
    handler.removeCallbacks(watchdog)
}

fun Engine.watchdogTick() {
    val ctx = context() ?: return
    sweepStaleActive(ctx)
    // With no config, the tick retries every 5 s and skips all the guards.
    val cfg = ConfigRepo.getOrNull(ctx) ?: run {
        noteConfigMissing(ctx, "watchdog")
        handler.postDelayed(watchdog, 5_000L)
        return
    }
    refreshSchedule(ctx, cfg)
    val batteryChanged = refreshBattery(ctx, cfg)
    // When the battery goes low, the tick reacts and rechecks in 5 s instead of running the rest
    // of this tick.
    if (batteryChanged && batteryLow) {
        reactToBatteryChange(ctx, allowStart = true)
        handler.postDelayed(watchdog, 5_000L)
        return
    }
    if (batteryChanged) reactToBatteryChange(ctx, allowStart = true)
    val vpnOn = isVpnOn(ctx)
    var psLoaded = false
    var psValue: List<RunningAppProcessInfo>? = null
    // The process list is read at most once per tick.
    fun processes(): List<RunningAppProcessInfo>? {
        // The separate flag lets a null result be cached too, so a failed read is not retried
        // within the same tick.
        if (!psLoaded) {
            psValue = runningProcesses(ctx)
            psLoaded = true
        }
        return psValue
    }
    // A disabled module stops the loop and forgets the targets. Pause and screen-off below stop it
    // too, but leave the VPN as it is.
    if (!cfg.enabled || !cfg.hasAnyClient()) {
        if (vpnOn) turnOff("module disabled")
        aliveTargets.clear()
        watchdogRunning = false
        return
    }
    if (automationPaused) {
        watchdogRunning = false
        return
    }
    if (screenOffActive) {
        watchdogRunning = false
        return
    }
    // Wi-Fi rules match only while the last transport is Wi-Fi, so an SSID kept while on mobile
    // data does not count.
    val inAutoStopWifi = lastTransport == NetworkCapabilities.TRANSPORT_WIFI && WifiRule.matchesAny(cfg.wifiOff, currentSsid, currentBssid)
    val resumeAfterWifiOff = EnginePolicy.shouldStartAfterLeavingWifiOff(
        cfg.wifiOffResume && cfg.wifiOff.isNotEmpty(),
        wasOnWifiOffRule,
        inAutoStopWifi,
        vpnOn,
        offAppForeground != null,
        userOff,
    )
    // This is updated before the branch, so leaving a wifi-off network triggers the resume only on
    // the first tick after the change.
    wasOnWifiOffRule = inAutoStopWifi
    if (resumeAfterWifiOff) {
        val hit = cfg.hitGroup(ruleProbe())
        // A matching rule swaps in the config of that rule's client; with no match, the base
        // config is used.
        val effectiveCfg = hit?.let { cfg.forClient(it.rule.vpnPackage, it.rule.id) } ?: cfg
        log(ctx, LogCat.NET, "left wifi-off network -> turn on")
        ensureVpn(ctx, effectiveCfg, rule = hit?.rule)
        watchdogRunning = false
        startWatchdog()
        return
    }
    if (wifiSuppressed) {
        if (vpnOn) turnOff("wifi off")
        watchdogRunning = false
        return
    }
    if (cfg.scheduleEnabled && cfg.scheduleOffOutside && !scheduleInWindow) {
        if (vpnOn) turnOff("outside schedule window")
        watchdogRunning = false
        return
    }
    // The off-app marker is cleared once its process is gone, using the tick's shared process
    // list.
    offAppForeground?.let { off ->
        if (!isProcessAlive(ctx, off, processes())) {
            offAppForeground = null
            log(ctx, LogCat.DIAG, "$off is gone, auto vpn available again")
        }
    }
    val hit = cfg.hitGroup(ruleProbe())
    val effectiveCfg = hit?.let { cfg.forClient(it.rule.vpnPackage, it.rule.id) } ?: cfg
    // The rule hit's matched names take priority; aliveTargets is only the fallback.
    val watchedTargets = hit?.matched?.toSet() ?: aliveTargets
    // STARTED ends the tick without posting. DEFERRED and UNKNOWN both retry in 5 s, and only NONE
    // goes on to the checks below.
    when (maybeSwitch(ctx, hit?.rule ?: cfg.defaultRule(), vpnOn, cfg)) {
        SwitchDecision.STARTED -> return
        SwitchDecision.DEFERRED -> {
            watchdogRunning = true
            handler.postDelayed(watchdog, 5_000L)
            return
        }
        SwitchDecision.UNKNOWN -> {
            watchdogRunning = true
            handler.postDelayed(watchdog, 5_000L)
            return
        }
        SwitchDecision.NONE -> Unit
    }
    val inWifi = lastTransport == NetworkCapabilities.TRANSPORT_WIFI && WifiRule.matchesAny(cfg.wifiOn, currentSsid, currentBssid)
    if (EnginePolicy.shouldDropAfterLeavingWifiOn(
            cfg.wifiOnOnly && cfg.wifiOn.isNotEmpty(),
            wasOnWifiRule,
            inWifi,
            vpnOn,
            autoSession,
            offAppForeground != null,
            userOffBlocks(hit),
        )
    ) {
        // wasOnWifiRule is stored on both paths so that the drop fires only once per departure.
        wasOnWifiRule = inWifi
        log(ctx, LogCat.STOP, "left wifi-on network -> turn off")
        turnOff("left wifi-on network")
        watchdogRunning = false
        return
    }
    wasOnWifiRule = inWifi
    // With an idle trigger, the VPN is kept up whatever the target processes are doing.
    if (hasIdleTrigger(effectiveCfg)) {
        if (offAppForeground != null) {
            watchdogRunning = false
            return
        }
        if (!vpnOn && !hasVpnTransport(ctx)) {
            if (userOffBlocks(hit)) {
                watchdogRunning = false
                return
            }
            ensureVpn(ctx, effectiveCfg, rule = hit?.rule)
            val connected = hasVpnTransport(ctx)
            // The count resets when a tunnel appears and otherwise grows each tick. reconcileDelay
            // gets this count along with the limit 8 and the delays of 900 ms and 5 s.
            connectingTicks = if (connected) 0 else connectingTicks + 1
            handler.postDelayed(watchdog, EnginePolicy.reconcileDelay(connected, connectingTicks, 8, 900L, 5_000L))
        } else {
            handler.postDelayed(watchdog, 5_000L)
        }
        return
    }
    // With nothing to watch, an off is scheduled only for an automatic session, and only when no
    // off-app is in the foreground.
    if (watchedTargets.isEmpty()) {
        if (autoSession && offAppForeground == null && (vpnOn || hasVpnTransport(ctx))) {
            log(ctx, LogCat.DIAG, "reconcile: no target alive but vpn still on -> schedule off")
            scheduleOff("no target alive")
        }
        watchdogRunning = false
        return
    }
    if (userOffBlocks(hit)) {
        watchdogRunning = false
        return
    }
    if (offAppForeground != null) {
        watchdogRunning = false
        return
    }
    // If the network is disallowed but the VPN is already off, polling goes on every 5 s.
    if (!anyTargetAllowedOnNetwork(effectiveCfg, watchedTargets)) {
        if (vpnOn) {
            log(ctx, LogCat.DIAG, "reconcile: network type disabled -> off")
            turnOff("network type disabled")
        } else {
            handler.postDelayed(watchdog, 5_000L)
        }
        return
    }
    // The three-state liveness result is passed through as is, so EnginePolicy decides how an
    // unknown (null) view is treated.
    if (!EnginePolicy.shouldEnsureForProcessState(anyTargetAlive(ctx, processes(), watchedTargets))) {
        log(ctx, LogCat.DIAG, "reconcile: target process gone -> off")
        aliveTargets.clear()
        scheduleOff("watchdog")
        watchdogRunning = false
        return
    }
    // This is only a log line; ensureVpn below runs whether or not it logs.
    if (!vpnOn && !ExternalControl.isKnown(ctx, effectiveCfg.vpnPackage) && !hasVpnTransport(ctx)) {
        log(ctx, LogCat.DIAG, "reconcile: vpn is off but target alive -> enable")
    }
    ensureVpn(ctx, effectiveCfg, rule = hit?.rule)
    val connected = hasVpnTransport(ctx)
    connectingTicks = if (connected) 0 else connectingTicks + 1
    handler.postDelayed(watchdog, EnginePolicy.reconcileDelay(connected, connectingTicks, 8, 900L, 5_000L))
}
