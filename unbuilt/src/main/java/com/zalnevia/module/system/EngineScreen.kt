/*
 * Handles screen and unlock events. Screen-off arms a delayed disconnect guarded by
 * `screenOffToken` and `screenOffAt`. Screen-on cancels it by bumping the token. When the timer
 * fires, `screenOffActive` is set before the VPN is turned off. A later screen unlock clears that
 * flag and reconnects. A user (storage) unlock either re-evaluates the network or retries config
 * warmup and replays queued events.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import android.os.UserManager

fun Engine.isScreenOn(ctx: Context): Boolean {
    return try {
        val power = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        power.isInteractive
    } catch (_: Throwable) {
        // If the power state cannot be read, the screen is reported as on.
        true
    }
}

/**
 * Returns null when there is no context, no `UserManager`, or the query throws. Callers must
 * therefore treat this as three-state.
 */
fun Engine.isUserUnlocked(context: Context?): Boolean? =
    try {
        val userManager = context?.getSystemService(Context.USER_SERVICE) as? UserManager
        userManager?.isUserUnlocked
    } catch (_: Throwable) {
        null
    }

fun Engine.onScreenOff(ctx: Context) {
    val cfg = ConfigRepo.get(ctx)
    if (!cfg.enabled || !cfg.disconnectOnScreenOff) return
    if (cfg.vpnPackage.isEmpty() || automationPaused) return
    if (!hasVpnTransport(ctx)) return
    // The delay is clamped to 1–120 minutes. For example, 0 becomes 1 and 500 becomes 120.
    val minutes = cfg.screenOffMinutes.coerceIn(1, 120)
    // `elapsedRealtime` keeps counting during deep sleep, so the wait covers time the device
    // slept.
    screenOffAt = SystemClock.elapsedRealtime()
    screenOffToken++
    val token = screenOffToken
    log(ctx, LogCat.DIAG, "screen off -> disconnect in ${minutes}min")
    handler.postDelayed(
        {
            // a newer screen event has replaced this timer
            if (token != screenOffToken) return@postDelayed
            val current = ConfigRepo.get(ctx)
            val elapsed = SystemClock.elapsedRealtime() - screenOffAt
            // The decision uses the config read at firing time rather than the captured `cfg`, so
            // settings changed during the wait are respected.
            val fire =
                EnginePolicy.shouldDisconnectOnScreenOff(
                    cfg = current.disconnectOnScreenOff && current.enabled,
                    screenOn = isScreenOn(ctx),
                    vpnUp = hasVpnTransport(ctx, true),
                    elapsedMs = elapsed,
                    minutes = current.screenOffMinutes,
                )
            if (fire) {
                log(ctx, LogCat.DIAG, "screen off ${current.screenOffMinutes}min -> off")
                // This is set before `turnOff` so that `onScreenUnlocked` knows this disconnect is
                // the one to undo.
                screenOffActive = true
                turnOff("screen off")
            }
        },
        minutes * 60_000L,
    )
}

fun Engine.cancelScreenOffTimer(ctx: Context) {
    // A token of 0 means no timer was ever armed, so there is nothing to cancel or log.
    if (screenOffToken == 0) return
    screenOffToken++
    screenOffAt = 0
    // The log line is skipped when the disconnect has already happened, since nothing is pending
    // then.
    if (!screenOffActive) log(ctx, LogCat.DIAG, "screen on -> cancel the pending disconnect")
}

fun Engine.onScreenUnlocked(ctx: Context) {
    // Reconnecting happens only after a screen-off disconnect actually fired.
    if (!screenOffActive) return
    screenOffActive = false
    val cfg = ConfigRepo.get(ctx)
    if (!cfg.enabled || cfg.vpnPackage.isEmpty()) return
    log(ctx, LogCat.DIAG, "unlocked -> auto connect available again")
    // The VPN is brought back only if there are alive targets or an idle trigger still applies.
    if (aliveTargets.isNotEmpty() || hasIdleTrigger(cfg)) {
        ensureVpn(ctx, cfg)
        startWatchdog()
    }
    publishRuntime(ctx)
}

fun Engine.onUserUnlocked(ctx: Context) {
    lockedWaitLogged = false
    // A readable config means the network is re-evaluated on the handler. Otherwise config warmup
    // is retried and queued events are replayed.
    val unlocked = ConfigRepo.getOrNull(ctx) != null
    if (unlocked) {
        handler.post {
            handleNetworkChanged()
            publishRuntime(ctx)
        }
        return
    }
    log(ctx, LogCat.DIAG, "user unlocked -> retry starting the module app")
    warmupConfig(ctx, 0)
    replayPendingEvents()
    publishRuntime(ctx)
}
