/*
 * Boots the engine inside the hooked process and keeps the steps in a set order. attach posts
 * onBoot to the engine handler. onBoot retries every 2s until both the heartbeat write and the
 * command receiver registration succeed. It then sets booted and runs one-time setup: cleanup of
 * stale VPN state, receivers, the heartbeat loop and config polling. warmupConfig polls for config
 * and starts the module app's sync service along the way. Posted steps and both receivers run on
 * handler, so the shared Engine fields they touch are used from that handler's thread.
 */
package com.zalnevia.module.system

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.SystemClock
import android.provider.Settings

import com.zalnevia.module.ConfigSyncService

import de.robv.android.xposed.XposedBridge

/**
 * The context is stored only when it is non-null, so a later null attach keeps the earlier one.
 * Boot then starts at attempt 0 on the handler, not on the caller's thread.
 */
internal fun Engine.attach(context: Context?) {
    if (context != null) appContext = context
    handler.post { onBoot(0) }
}

internal fun Engine.onBoot(attempt: Int) {
    val ctx = context()
    // The stored version is read before beat() runs, because beat() may overwrite it with the
    // current version. A missing context or a failed read gives 0.
    val oldVersion = if (ctx != null) {
        runCatching { Settings.Secure.getInt(ctx.contentResolver, "vpn_autoswitch_module_version", 0) }.getOrDefault(0)
    } else {
        0
    }
    // beat() returns false only when the settings write throws. A call within 3s of the last write
    // returns true without writing.
    if (ctx == null || !beat(ctx)) { // beat() also publishes the version + heartbeat
        // framework not ready yet - keep retrying
        retryBoot(attempt)
        return
    }
    // Once boot has finished, retries and repeated calls stop here, so the steps below run once
    // per successful boot.
    if (booted) return
    // A stored 0 means no earlier version was recorded, so logs may be cleared but no upgrade line
    // is written.
    if (EnginePolicy.shouldClearLogsOnBoot(oldVersion, 160)) {
        ModuleLog.clear(ctx)
        if (oldVersion > 0) log(ctx, "upgraded from v$oldVersion to v160, old logs cleared")
    }
    offAppForeground = null
    cleanupStaleState(ctx)
    registerNetworkCallback(ctx)
    // Registration can fail while system services are still starting. The whole boot is then
    // retried, and because booted is still false, cleanup and the network callback registration
    // run again on the next attempt.
    if (!registerRebootReceiver(ctx)) {
        retryBoot(attempt)
        return
    }
    // booted is set only after the receiver is in place. This is what makes the early return above
    // end all further boot attempts.
    booted = true
    automationPaused = readPaused(ctx)
    log(ctx, "module ready v1.12.0 (160) at uptime ${SystemClock.elapsedRealtime() / 1000}s, death hooks + watchdog")
    ModuleLog.ensureHeader(ctx, DeviceInfo.fingerprintLine())
    startHeartbeat()
    warmupConfig(ctx, 0)
    replayPendingEvents()
    publishRuntime(ctx)
}

/** Writes the heartbeat timestamp (and, every 20th beat, the module version)
 *  to secure settings; rate-limited to once per 3s. */
internal fun Engine.beat(ctx: Context): Boolean {
    val now = SystemClock.elapsedRealtime()
    // Calls within 3s of the last write report success without writing, so frequent callers such
    // as onBoot retries do not write to secure settings each time.
    if (now - lastBeatAt < 3_000L) return true
    lastBeatAt = now
    return try {
        Settings.Secure.putLong(ctx.contentResolver, "vpn_autoswitch_heartbeat", System.currentTimeMillis())
        // versionTicks cycles 0 to 19, so the version is written on the first successful beat and
        // then on every 20th one.
        if (versionTicks == 0) {
            Settings.Secure.putInt(ctx.contentResolver, "vpn_autoswitch_module_version", 160)
        }
        versionTicks = (versionTicks + 1) % 20
        true
    } catch (e: Throwable) {
        XposedBridge.log("[ZalneVia] heartbeat failed (AMS not ready?): $e")
        false
    }
}

/** Turns off a VPN left active from before the reboot. */
internal fun Engine.cleanupStaleState(ctx: Context) {
    try {
        val switcher = VpnSwitcher
        // This acts only when the switcher reports the VPN as active. The config supplies whether
        // to restore the original setting and which package to stop.
        if (switcher.isActive(ctx.contentResolver)) {
            val config = ConfigRepo.get(ctx)
            switcher.disable(ctx, config.restoreOriginal, config.vpnPackage)
            log(ctx, LogCat.BOOT, "stale vpn state cleaned on boot")
        }
    } catch (e: Throwable) {
        // Failures are logged and swallowed so that boot carries on.
        log(ctx, LogCat.BOOT, "cleanup failed: $e")
    }
}

// slower heartbeat while nothing is being tracked
internal fun Engine.heartbeatDelay(): Long {
    // All three conditions must hold for 60s. For example, one alive target or an active auto
    // session alone drops the interval to 30s.
    if (aliveTargets.isEmpty() && offAppForeground == null && !autoSession) {
        return 60_000L
    }
    return 30_000L
}

internal fun Engine.retryBoot(attempt: Int) {
    // Attempts run 0 to 90 at 2s spacing, so boot keeps trying for about 3 minutes. Giving up
    // leaves the engine unbooted, with only the Xposed log line.
    if (attempt >= 90) {
        XposedBridge.log("[ZalneVia] boot init gave up after $attempt attempts")
        return
    }
    handler.postDelayed({ onBoot(attempt + 1) }, 2_000L)
}

/** Poll for config until it is available, kicking the module app process along the way. */
internal fun Engine.warmupConfig(ctx: Context, attempt: Int) {
    // The app is started at attempt 0 and again at attempt 3, about 6s later. Only the first try
    // writes to the engine log; the second reports failures to the Xposed log.
    if (attempt == 0 || attempt == 3) kickAppProcess(ctx, logToEngine = attempt == 0)
    val cfg = ConfigRepo.getOrNull(ctx)
    if (cfg != null) {
        // Each attempt is a 2s step, so attempt 4 logs "after 8s". At attempt 0 a line is logged
        // only when the config came from a cache rather than the provider.
        if (attempt > 0) {
            log(ctx, LogCat.BOOT, "config ready after ${attempt * 2}s (source=${ConfigRepo.lastSource()})")
        } else if (ConfigRepo.lastSource() != "provider") {
            log(ctx, LogCat.BOOT, "config from ${ConfigRepo.lastSource()} cache, app process not up yet")
        }
        // This is posted rather than run inline, so scheduling, network evaluation and the
        // watchdog start only after the current handler message finishes.
        handler.post {
            refreshSchedule(ctx, cfg)
            handleNetworkChanged()
            startWatchdog()
            publishRuntime(ctx)
        }
        return
    }
    if (attempt == 0) log(ctx, LogCat.BOOT, "config not ready yet, waiting for the app process")
    // fast warmup first, then only keep waiting while the device is still locked
    if (attempt >= 8) {
        // isUserUnlocked can return null. Only an explicit false keeps waiting; null or true fall
        // through to giving up.
        if (isUserUnlocked(ctx) == false) {
            // still locked: say so once and make sure the module app is at least running
            if (!lockedWaitLogged) {
                lockedWaitLogged = true
                log(ctx, LogCat.BOOT, "config: 设备还没解锁，模块 App 起不来，等解锁后自动重试")
            }
            kickAppProcess(ctx)
            // The call is reposted with the same attempt number. While the device stays locked, it
            // therefore waits in 30s steps with no limit and starts the app each time. After
            // unlock, the next call either finds config or gives up.
            handler.postDelayed({ warmupConfig(ctx, attempt) }, 30_000L)
            return
        }
        // The device is unlocked and there is still no config after the fast phase. No further
        // poll is scheduled from here.
        log(ctx, "config unavailable after ${attempt * 2}s: the module app was never started, automation stays idle")
        return
    }
    handler.postDelayed({ warmupConfig(ctx, attempt + 1) }, 2_000L)
}

/** Asks the module app to start its sync service; if that fails, logs hints
 *  on why (service registered, stopped, enabled, user unlocked). */
internal fun Engine.kickAppProcess(ctx: Context, logToEngine: Boolean = true) {
    try {
        Packages.unstop("io.github.example.zalnevia")
        // startService returns the component being started, or null when no matching service
        // exists. A non-null result ends the call.
        val started = ctx.startService(
            Intent().setComponent(
                ComponentName(
                    "io.github.example.zalnevia",
                    ConfigSyncService::class.java.name
                )
            )
        )
        if (started != null) {
            log(ctx, LogCat.BOOT, "config: module app process requested")
            return
        }
        // the service did not start: collect why
        val serviceOk = try {
            ctx.packageManager.getServiceInfo(
                ComponentName(
                    "io.github.example.zalnevia",
                    ConfigSyncService::class.java.name
                ),
                0
            )
            true
        } catch (e: Throwable) {
            if (logToEngine) {
                log(ctx, LogCat.BOOT, "config: 查同步服务失败（${e.javaClass.simpleName}: ${e.message}）")
            }
            false
        }
        val stopped = runCatching {
            ctx.packageManager.getApplicationInfo("io.github.example.zalnevia", 0).flags and
                    ApplicationInfo.FLAG_STOPPED != 0
        }.getOrNull()
        val enabled = runCatching {
            ctx.packageManager.getApplicationInfo("io.github.example.zalnevia", 0).enabled
        }.getOrNull()
        val unlocked = isUserUnlocked(ctx)
        val verdict = "config: 模块 App 的同步服务起不来" +
            "（service=$serviceOk, stopped=$stopped, enabled=$enabled, unlocked=$unlocked），继续等 provider"
        // When logToEngine is false, the verdict goes only to the Xposed log, which keeps the
        // repeated startup tries out of the module log.
        if (logToEngine) log(ctx, LogCat.BOOT, verdict) else XposedBridge.log("[ZalneVia] $verdict")
    } catch (t: Throwable) {
        val msg = "config: 拉不起模块 App 进程（$t），继续等 provider"
        if (logToEngine) log(ctx, LogCat.BOOT, msg) else XposedBridge.log("[ZalneVia] $msg")
    }
}

/** Rate-limited notice that a package was ignored because config is missing. */
internal fun Engine.noteConfigMissing(ctx: Context, pkg: String) {
    val now = SystemClock.elapsedRealtime()
    // The timestamp is shared across all packages, so at most one notice is logged per 30s.
    // Packages ignored in between are not logged.
    if (now - lastConfigMissingAt < 30_000L) return
    lastConfigMissingAt = now
    log(ctx, LogCat.BOOT, "config unavailable, $pkg ignored (start the module app once)")
}

internal fun Engine.registerRebootReceiver(ctx: Context): Boolean {
    // A call after a successful registration returns true without registering again, so onBoot
    // retries are harmless once this has succeeded.
    if (rebootReceiverRegistered) return true
    val receiver = object : BroadcastReceiver() {
        // This runs on handler because the registration passes it. Every action uses the captured
        // ctx, not the receiver context c.
        override fun onReceive(c: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                "com.zalnevia.module.action.CLEAR_LOG" -> ModuleLog.clear(ctx)
                "com.zalnevia.module.action.DUMP_LOG" -> {
                    val n = ModuleLog.dump(ctx)
                    if (n < 0) log(ctx, LogCat.BOOT, "dump full log failed")
                }
                "com.zalnevia.module.action.CLEAR_LOG_FULL" -> ModuleLog.clearFull(ctx)
                "com.zalnevia.module.action.TOGGLE_PAUSE" -> togglePause(ctx)
                "com.zalnevia.module.action.TEST_CLIENT" -> testClient(
                    ctx,
                    intent.getStringExtra("client_package").orEmpty(),
                    intent.getStringExtra("client_mode").orEmpty(),
                )
                "com.zalnevia.module.action.FORGET_CLIENT" -> forgetClientMode(
                    ctx,
                    intent.getStringExtra("client_package").orEmpty(),
                )
                "com.zalnevia.module.action.START_PROBE" -> {
                    // The probe package is kept in memory and mirrored to secure settings along
                    // with an emptied result. A failed write is logged, but the in-memory probe
                    // still starts.
                    val pkg = intent.getStringExtra("probe_package").orEmpty()
                    probePackage = pkg
                    try {
                        Settings.Secure.putString(ctx.contentResolver, "vpn_autoswitch_probe_pkg", pkg)
                        Settings.Secure.putString(ctx.contentResolver, "vpn_autoswitch_probe_result", "")
                    } catch (t: Throwable) {
                        log(ctx, LogCat.DIAG, "probe start write failed: $t")
                    }
                    log(ctx, LogCat.DIAG, "probe started for $pkg")
                }
                "com.zalnevia.module.action.STOP_PROBE" -> {
                    probePackage = ""
                    try { Settings.Secure.putString(ctx.contentResolver, "vpn_autoswitch_probe_pkg", "") } catch (_: Throwable) {}
                }
                "com.zalnevia.module.action.EXTERNAL_ON" -> {
                    val cfg = ConfigRepo.get(ctx)
                    // The command turns the VPN on only when the config is enabled and has at
                    // least one client. Otherwise it is ignored without a log line.
                    if (cfg.enabled && cfg.hasAnyClient()) {
                        userOff = false
                        offAppForeground = null
                        log(ctx, LogCat.BOOT, "external command: turn on")
                        ensureVpn(ctx, cfg.forClient(activePkg, activeRuleId))
                        startWatchdog()
                        publishRuntime(ctx)
                    }
                }
                "com.zalnevia.module.action.EXTERNAL_OFF" -> {
                    log(ctx, LogCat.BOOT, "external command: turn off")
                    userOff = true
                    stopWatchdog()
                    turnOff("external command")
                    publishRuntime(ctx)
                }
                Intent.ACTION_USER_UNLOCKED -> onUserUnlocked(ctx)
                Intent.ACTION_USER_PRESENT -> onScreenUnlocked(ctx)
                Intent.ACTION_SCREEN_ON -> cancelScreenOffTimer(ctx)
                Intent.ACTION_SCREEN_OFF -> onScreenOff(ctx)
            }
        }
    }
    try {
        val filter = IntentFilter().apply {
            addAction("com.zalnevia.module.action.CLEAR_LOG")
            addAction("com.zalnevia.module.action.DUMP_LOG")
            addAction("com.zalnevia.module.action.CLEAR_LOG_FULL")
            addAction("com.zalnevia.module.action.TOGGLE_PAUSE")
            addAction("com.zalnevia.module.action.TEST_CLIENT")
            addAction("com.zalnevia.module.action.FORGET_CLIENT")
            addAction("com.zalnevia.module.action.EXTERNAL_ON")
            addAction("com.zalnevia.module.action.EXTERNAL_OFF")
            addAction("com.zalnevia.module.action.START_PROBE")
            addAction("com.zalnevia.module.action.STOP_PROBE")
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_USER_UNLOCKED)
        }
        // Before API 33 the form without flags is used. From 33 on, the export flag is passed
        // explicitly. Either way, senders must hold REBOOT_PERMISSION.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, REBOOT_PERMISSION, handler)
        } else {
            ctx.registerReceiver(receiver, filter, REBOOT_PERMISSION, handler, Context.RECEIVER_EXPORTED)
        }
        rebootReceiverRegistered = true
        log(ctx, LogCat.BOOT, "reboot receiver registered")
        // Battery registration is chained here, so it happens only after the command receiver
        // works. Its own failure does not fail boot.
        registerBatteryReceiver(ctx)
        return true
    } catch (t: Throwable) {
        log(ctx, LogCat.BOOT, "reboot receiver not ready yet (${t.javaClass.simpleName}), retry in 2s")
        return false
    }
}

internal fun Engine.registerBatteryReceiver(ctx: Context) {
    // Repeated calls return early once registered. A failed registration is only logged and is not
    // retried by this function.
    if (batteryReceiverRegistered) return
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_POWER_DISCONNECTED -> onBatteryBroadcast(ctx)
            }
        }
    }
    try {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // No sender permission is passed, because these actions are system battery and power
            // broadcasts.
            ctx.registerReceiver(receiver, filter, null, handler)
        } else {
            ctx.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_EXPORTED)
        }
        batteryReceiverRegistered = true
        log(ctx, LogCat.BOOT, "battery receiver registered")
    } catch (t: Throwable) {
        log(ctx, LogCat.BOOT, "battery receiver not ready (${t.javaClass.simpleName})")
    }
}

internal fun Engine.startHeartbeat() {
    // heartbeatStarted stops a second loop from starting. removeCallbacks drops any heartbeat
    // already queued before a fresh one is posted.
    if (heartbeatStarted) return
    heartbeatStarted = true
    handler.removeCallbacks(heartbeat)
    handler.post(heartbeat)
}
