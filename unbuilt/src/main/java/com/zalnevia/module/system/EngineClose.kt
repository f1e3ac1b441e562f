/*
 * Runs the switching-off side of the engine. turnOff resets the connect state, bumps offGeneration
 * and starts a close chain. verifyOff, verifyOffStep and finishVerifyOff carry that chain forward
 * through the stop broadcast, the client's stop activity, the quick tile, stopping the VpnService
 * and force stop, each followed by an awaitDown poll or a delayed recheck. Every delayed step
 * first calls closeChainValid with the generation it was started for, so a newer off or a changed
 * state silently drops older callbacks. endCloseChain clears the running flag and only then starts
 * a queued off guard and a pending prewarm, which both wait for the chain to end.
 */
package com.zalnevia.module.system

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.zalnevia.module.system.EnginePolicy.PrewarmGate
import com.zalnevia.module.system.EnginePolicy.StopStep
import de.robv.android.xposed.XposedBridge

/**
 * The close chain may act only while VpnSwitcher does not report itself active and either
 * aliveTargets is empty or offAppForeground is set.
 */
internal fun Engine.canTouchVpn(ctx: Context): Boolean =
    !VpnSwitcher.isActive(ctx.contentResolver) && (aliveTargets.isEmpty() || offAppForeground != null)

/**
 * Re-reads the config on each call, so a change of vpnPackage after the chain started is seen. gen
 * is checked against offGeneration, which is how a later turnOff, guard re-off or prewarm re-off
 * invalidates every callback of an older chain.
 */
internal fun Engine.closeChainValid(ctx: Context, expectedPackage: String, gen: Int): Boolean {
    val cfg = ConfigRepo.get(ctx)
    return EnginePolicy.isCloseChainValid(
        gen,
        offGeneration,
        expectedPackage,
        cfg.vpnPackage,
        canTouchVpn(ctx),
    )
}

/**
 * Called by every step that finds the tunnel gone: it clears the active package and rule, shows
 * the deferred off toast at most once, publishes the off timing and then hands over to a pending
 * switch.
 */
internal fun Engine.noteVpnDown(ctx: Context) {
    activePkg = ""
    activeRuleId = ""
    if (offToastPending) {
        offToastPending = false
        toast(ctx, "VPN 已关闭", ConfigRepo.get(ctx).toastEnabled)
    }
    val t0 = offStartedAt
    // offStartedAt is zeroed before publishing, so a second noteVpnDown in the same off reports no
    // second timing. For example, an off started at 10000ms and seen down at 11200ms reports
    // 1200ms.
    if (t0 != 0L) {
        offStartedAt = 0L
        RuntimeDiagnostics.publishTiming(ctx, "off", SystemClock.elapsedRealtime() - t0, lastOffReason)
    }
    resumePendingSwitch(ctx)
}

/** Ends the close chain of this generation, then starts its pending guard and a pending prewarm. */
internal fun Engine.endCloseChain(ctx: Context?, gen: Int) {
    // A late callback of an older generation must not end the current chain, so it returns here
    // without touching any state.
    if (gen != closeChainGen) return
    closeChainRunning = false
    closeChainStartedAt = 0L
    // The pending guard is taken even when ctx is null, so it is dropped rather than left for a
    // later chain.
    val pending = pendingGuard
    if (pending != null) pendingGuard = null
    if (ctx == null) return
    // Only a guard queued by this same generation starts; one queued by an older off is discarded.
    if (pending != null && pending.generation == gen) startOffGuard(ctx, pending)
    // maybePrewarm returns early while closeChainRunning is true, so this is where a waiting
    // prewarm gets its next chance.
    maybePrewarm(ctx)
}

/**
 * Watches the tunnel for a while after an off: if the client brings the vpn back, the close chain
 * is run again (at most twice), after that the guard gives up.
 */
internal fun Engine.startOffGuard(ctx: Context, req: Engine.GuardRequest) {
    val cfg = ConfigRepo.get(ctx)
    if (!cfg.offGuard) return
    if (req.vpnPackage.isEmpty()) return
    val now = SystemClock.elapsedRealtime()
    // maxOf keeps a longer window that is already set; maybePrewarm waits until guardUntil has
    // passed.
    guardUntil = maxOf(guardUntil, now + 8000L)
    // The new token stops the ticks of any earlier guard. turnOff also bumps offGuardToken, so a
    // fresh off ends this loop too.
    offGuardToken += 1
    val token = offGuardToken
    // These locals are captured by the runnable and live across ticks. chainGen follows each
    // re-off's generation, so closeChainValid keeps passing for the chains this guard starts
    // itself.
    var attempts = 0
    var interval = 500L
    var windowStart = 0L
    var chainGen = req.generation
    val tick = object : Runnable {
        override fun run() {
            if (token != offGuardToken) return
            val t = SystemClock.elapsedRealtime()
            // guardMayAct decides from closeChainRunning, the time since the chain started and a
            // 15000ms bound. While it refuses, the tick polls again after 500ms without opening
            // the 8s window.
            if (!EnginePolicy.guardMayAct(closeChainRunning, t - closeChainStartedAt, 15000L)) {
                handler.postDelayed(this, 500L)
                return
            }
            // The 8000ms window starts at the first tick allowed to act, not when startOffGuard
            // was called.
            if (windowStart == 0L) windowStart = t
            // When the window runs out, guardUntil is cleared so a waiting prewarm is no longer
            // held back, and maybePrewarm is tried at once.
            if (t - windowStart >= 8000L) {
                guardUntil = 0L
                maybePrewarm(ctx)
                return
            }
            // Once the chain is stale the loop ends without reposting.
            if (!closeChainValid(ctx, req.vpnPackage, chainGen)) return
            if (!hasVpnTransport(ctx, fresh = true)) {
                // While the tunnel stays down, nextGuardInterval stretches the wait, starting from
                // 500ms.
                interval = EnginePolicy.nextGuardInterval(interval)
                handler.postDelayed(this, interval)
                return
            }
            // attempts counts only ticks that found the tunnel back up, and is passed to
            // shouldGuard together with the limit 2.
            attempts++
            if (EnginePolicy.shouldGuard(cfg.offGuard, false, attempts, 2, true)) {
                log(ctx, LogCat.STOP, "guard: vpn came back -> re-off ($attempts/2)")
                // A re-off does the same chain bookkeeping as turnOff: a new generation marked as
                // the running chain, so later ticks wait at the guardMayAct check until it ends.
                // Clearing pendingGuard keeps endCloseChain from starting a second guard.
                offGeneration += 1
                chainGen = offGeneration
                closeChainRunning = true
                closeChainGen = chainGen
                closeChainStartedAt = t
                pendingGuard = null
                verifyOff(
                    ctx, req.vpnPackage, chainGen,
                    chainForceStopAllowed &&
                        EnginePolicy.allowForceStopOnClose(cfg.forceStopVpn, cfg.keepClientAlive, cfg.forceStopImmediately),
                )
                // After a re-off the next check comes 3500ms later, whatever interval had grown
                // to.
                interval = 3500L
                handler.postDelayed(this, interval)
                return
            }
            log(ctx, "guard: 客户端已 $attempts 次重新拉起 VPN，停止抑制，请检查客户端的「自动连接」设置")
            // When the guard gives up it clears guardUntil and drops any pending prewarm, so a
            // client that keeps reconnecting is not woken again.
            guardUntil = 0L
            if (pendingPrewarm != null) {
                pendingPrewarm = null
                log(ctx, LogCat.STOP, "prewarm cancelled: 客户端会自己重连，本轮不预热")
            }
        }
    }
    // The first tick runs 500ms after the guard starts.
    handler.postDelayed(tick, interval)
}

/**
 * Calls ActivityManager.forceStopPackage by reflection. Any throwable, such as a missing method or
 * permission, is logged and reported to diagnostics, and the false result makes finishVerifyOff
 * end the chain.
 */
internal fun Engine.forceStop(ctx: Context, pkg: String): Boolean {
    return try {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.javaClass.getMethod("forceStopPackage", String::class.java).invoke(am, pkg)
        true
    } catch (t: Throwable) {
        log(ctx, LogCat.STOP, "force stop failed: $t")
        RuntimeDiagnostics.publishFailure(ctx, "forceStop", pkg, 0)
        false
    }
}

internal fun Engine.maybePrewarm(ctx: Context) {
    // Every cancel below clears pendingPrewarm, so retries already posted for it find null and
    // return here.
    val req = pendingPrewarm ?: return
    val cfg = ConfigRepo.get(ctx)
    if (!cfg.enabled || cfg.vpnPackage != req.vpnPackage) {
        pendingPrewarm = null
        log(ctx, LogCat.STOP, "prewarm cancelled: 客户端或开关已变")
        return
    }
    if (userOff || automationPaused) {
        pendingPrewarm = null
        log(ctx, LogCat.STOP, "prewarm skipped: 已停止自动控制")
        return
    }
    if (aliveTargets.isNotEmpty() || offAppForeground != null) {
        pendingPrewarm = null
        log(ctx, LogCat.STOP, "prewarm skipped: 目标应用已回到前台，不用预热")
        return
    }
    // Unlike the cancels above, this leaves the request pending.
    if (closeChainRunning) return  // endCloseChain calls this again once the chain is over
    val now = SystemClock.elapsedRealtime()
    // The gate weighs guardUntil, the request's notBefore, whether the tunnel or the client
    // process still exists, and the time since the last force stop against 10000ms. WAIT and
    // cooldown results repost this function, SKIP results drop the request.
    when (EnginePolicy.prewarmGate(
        false,
        now,
        guardUntil,
        req.notBefore,
        hasVpnTransport(ctx),
        isProcessAlive(ctx, req.vpnPackage),
        now - lastForceStopAt,
        10000L,
    )) {
        // No retry is posted here; a later endCloseChain or turnOff call is what resumes the
        // prewarm.
        PrewarmGate.WAIT_CHAIN -> {
            return
        }

        PrewarmGate.WAIT_GUARD -> {
            // Retries 300ms after the guard window closes. For example, guardUntil 20000 and now
            // 15000 give 5300ms.
            val delay = guardUntil - now + 300
            handler.postDelayed({ maybePrewarm(ctx) }, delay)
            return
        }

        PrewarmGate.WAIT_TIME -> {
            handler.postDelayed({ maybePrewarm(ctx) }, req.notBefore - now)
            return
        }

        PrewarmGate.SKIP_TRANSPORT -> {
            pendingPrewarm = null
            log(ctx, LogCat.STOP, "prewarm skipped: 隧道还连着，这一轮不用预热")
            return
        }

        PrewarmGate.SKIP_ALIVE -> {
            pendingPrewarm = null
            log(ctx, LogCat.STOP, "prewarm skipped: 客户端进程还活着，不用预热")
            return
        }

        PrewarmGate.SKIP_FORCE_STOP -> {
            // Waits out the rest of the 10000ms cooldown plus 300ms, never less than 300ms. A
            // force stop 4000ms ago gives 10000 - 4000 + 300 = 6300ms.
            val cooldown =
                10000L - (now - lastForceStopAt) + 300
            val delay = if (cooldown < 300) 300L else cooldown
            log(ctx, LogCat.STOP, "prewarm: 刚强停过，${delay}ms 后再预热")
            handler.postDelayed({ maybePrewarm(ctx) }, delay)
            return
        }

        PrewarmGate.GO -> Unit
    }
    // Cleared before waking the client, so a repeated maybePrewarm call cannot start the same
    // prewarm twice.
    pendingPrewarm = null
    // Packages.unstop runs before ExternalControl.prewarm, and its result is only logged.
    val unstopped = Packages.unstop(req.vpnPackage)
    log(ctx, LogCat.STOP, "prewarm: 开始预热 ${req.vpnPackage}（清除 stopped=$unstopped）")
    if (ExternalControl.prewarm(ctx, req.vpnPackage, handler)) {
        // Seven seconds later, verifyPrewarm checks whether the woken client connected on its own.
        handler.postDelayed({ verifyPrewarm(ctx, req) }, 7000)
    }
}

/**
 * This is the last stage of the close chain. forceRetry counts the force stops already made in
 * this chain, and plan either comes from verifyOff or, for the fallback below, holds only
 * FORCE_STOP.
 */
internal fun Engine.finishVerifyOff(ctx: Context, expectedPackage: String, gen: Int, forceRetry: Int, plan: List<StopStep>) {
    if (!closeChainValid(ctx, expectedPackage, gen)) return
    val cfg = ConfigRepo.get(ctx)
    if (!hasVpnTransport(ctx, fresh = true)) {
        noteVpnDown(ctx)
        log(
            ctx,
            if (forceRetry == 0) "verify: vpn is down" else "verify: disconnected after force stop",
        )
        endCloseChain(ctx, gen)
        return
    }
    // Stopping the client's VpnService is tried once per off, before the heavier steps.
    if (forceRetry == 0 && !stopServiceTried && expectedPackage.isNotEmpty()) {
        // The flag is set before the attempt, so a failed stop still counts. turnOff resets it;
        // the guard and prewarm re-offs do not.
        stopServiceTried = true
        if (ExternalControl.stopVpnService(ctx, expectedPackage)) {
            log(ctx, LogCat.STOP, "verify: 先停客户端 VpnService，等它自己断开")
            handler.postDelayed(
                {
                    if (closeChainValid(ctx, expectedPackage, gen)) {
                        if (!hasVpnTransport(ctx, fresh = true)) {
                            noteVpnDown(ctx)
                            log(ctx, LogCat.STOP, "verify: vpn is down (VpnService stopped)")
                            endCloseChain(ctx, gen)
                        } else {
                            // If the tunnel is still up after 500ms, this re-enters with the same
                            // forceRetry. stopServiceTried is now true, so the call moves on to
                            // the force stop branch.
                            finishVerifyOff(ctx, expectedPackage, gen, forceRetry, plan)
                        }
                    }
                },
                500,
            )
            return
        }
    }
    val wantsForceStop = plan.contains(StopStep.FORCE_STOP)
    if (wantsForceStop && cfg.forceStopVpn && expectedPackage.isNotEmpty()) {
        // At most three force stops are made, with forceRetry 0, 1 and 2. The next pass reports
        // the failure and ends the chain.
        if (forceRetry >= 3) {
            log(ctx, LogCat.STOP, "verify: still up after $forceRetry force stops, giving up")
            RuntimeDiagnostics.publishFailure(ctx, "stop", expectedPackage, forceRetry)
            endCloseChain(ctx, gen)
            return
        }
        VpnSwitcher.clearIfPointsTo(ctx, expectedPackage)
        log(ctx, "verify: vpn still up -> force stop $expectedPackage (${forceRetry + 1}/3)")
        if (forceStop(ctx, expectedPackage)) {
            // The time is recorded for maybePrewarm's 10000ms cooldown, and ClientStartGuard
            // blocks starts of this client for 6000ms.
            lastForceStopAt = SystemClock.elapsedRealtime()
            lastForceStopPkg = expectedPackage
            Packages.forget(expectedPackage)
            ClientStartGuard.suppress(expectedPackage, SystemClock.elapsedRealtime(), 6000)
            log(
                ctx,
                "force stopped, stopped-state kept (will clear before next start), " +
                    "client starts blocked for 6000ms",
            )
            // The recheck delay grows by 400ms per retry: 800, 1200, then 1600ms.
            handler.postDelayed(
                {
                    if (closeChainValid(ctx, expectedPackage, gen)) {
                        if (!hasVpnTransport(ctx, fresh = true)) {
                            noteVpnDown(ctx)
                            log(ctx, LogCat.STOP, "verify: disconnected after force stop")
                            endCloseChain(ctx, gen)
                        } else {
                            log(
                                ctx,
                                "verify: 强停后隧道还在，" +
                                    if (isProcessAlive(ctx, expectedPackage)) "客户端已被系统重新拉起 -> 再停一次"
                                    else "进程已结束 -> 再停一次",
                            )
                            finishVerifyOff(ctx, expectedPackage, gen, forceRetry + 1, plan)
                        }
                    }
                },
                800 + forceRetry * 400L,
            )
        } else {
            // A failed force stop ends the chain with no further retries.
            endCloseChain(ctx, gen)
        }
        return
    }
    // The gentle steps did not close the tunnel: fall back to force stop where this chain allows it.
    if (cfg.keepClientAlive && cfg.forceStopVpn && expectedPackage.isNotEmpty() && chainForceStopAllowed) {
        log(ctx, LogCat.STOP, "verify: 温和手段没关掉，改为强制停止（稍后会重新预热进程）")
        finishVerifyOff(ctx, expectedPackage, gen, forceRetry, listOf(StopStep.FORCE_STOP))
        return
    }
    log(ctx, LogCat.STOP, "verify: vpn still up, no further step allowed")
    endCloseChain(ctx, gen)
}

internal fun Engine.hasVpnTransport(ctx: Context, fresh: Boolean = false): Boolean {
    val t = SystemClock.elapsedRealtime()
    // Non-fresh calls reuse the last result for up to 400ms; fresh=true always walks the networks.
    if (!fresh && t - transportAt in 0..400) return transportValue
    // If querying ConnectivityManager throws, getOrDefault(true) treats the tunnel as up, so the
    // close steps keep trying instead of declaring it down. The result is cached for the 400ms
    // reuse; a negative age is never served from the cache.
    val out = runCatching {
        val conn = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        conn.allNetworks.any { net ->
            conn.getNetworkCapabilities(net)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }.getOrDefault(true)
    transportAt = t
    transportValue = out
    return out
}

/**
 * Either VpnSwitcher's active flag or a real VPN network counts as on.
 */
internal fun Engine.isVpnOn(ctx: Context, fresh: Boolean = false): Boolean =
    VpnSwitcher.isActive(ctx.contentResolver) || hasVpnTransport(ctx, fresh)

/** For display: an up tunnel, or a connect started less than 15s ago, counts as on. */
internal fun Engine.isVpnOnForDisplay(ctx: Context): Boolean {
    if (hasVpnTransport(ctx)) return true
    val at = connectStartedAt
    // For example, connectStartedAt 10000 and now 24000 give 14000ms, which is under 15000, so it
    // still shows as on.
    return at != 0L && SystemClock.elapsedRealtime() - at < 15_000
}

/** Clears the active flag once it has been set without a tunnel for long enough. */
internal fun Engine.sweepStaleActive(ctx: Context) {
    // The timer resets when the flag is clear or a connect is in progress.
    if (!VpnSwitcher.isActive(ctx.contentResolver) || connectStartedAt != 0L) {
        staleActiveSince = 0L
        return
    }
    if (hasVpnTransport(ctx)) {
        staleActiveSince = 0L
        return
    }
    val now = SystemClock.elapsedRealtime()
    // The first sweep without a tunnel only records the start time. Clearing needs a later sweep
    // for which staleActiveExpired holds.
    if (staleActiveSince == 0L) {
        staleActiveSince = now
        return
    }
    if (!EnginePolicy.staleActiveExpired(now, staleActiveSince)) return
    staleActiveSince = 0L
    VpnSwitcher.markIdle(ctx)
    log(ctx, LogCat.DIAG, "active flag cleared: marked on but no tunnel for 20s (client dropped it itself)")
}

/**
 * The toast is posted to the main looper. Failures both to post and to show are logged through
 * XposedBridge and swallowed.
 */
internal fun Engine.toast(ctx: Context, message: String, enabled: Boolean) {
    if (!enabled) return
    try {
        Handler(Looper.getMainLooper()).post {
            try {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
            } catch (t: Throwable) {
                XposedBridge.log("[ZalneVia] toast failed: $t")
            }
        }
    } catch (t: Throwable) {
        XposedBridge.log("[ZalneVia] toast post failed: $t")
    }
}

/** Switches the vpn off, resets the connect state and starts a new close chain. */
internal fun Engine.turnOff(reason: String) {
    // Without a context nothing happens, not even the generation bump.
    val ctx = context() ?: return
    beat(ctx)
    val baseCfg = ConfigRepo.get(ctx)
    val resolved = resolveActivePkg(ctx, baseCfg)
    // Per-client config uses the resolved active package, falling back to the configured
    // vpnPackage.
    val cfg = baseCfg.forClient(if (resolved.isEmpty()) baseCfg.vpnPackage else resolved, activeRuleId)
    offGeneration += 1
    val gen = offGeneration
    // A missing earlier off is passed as Long.MAX_VALUE elapsed. When the tunnel counts as
    // user-owned, force stop is barred for this chain and also for the guard and prewarm re-offs
    // that read chainForceStopAllowed.
    val userOwned = EnginePolicy.tunnelIsUserOwned(
        userOff,
        lastForeground == cfg.vpnPackage,
        if (lastOffAt == 0L) Long.MAX_VALUE else SystemClock.elapsedRealtime() - lastOffAt,
    )
    chainForceStopAllowed = !userOwned
    offToken += 1
    // The fresh check runs before disabling, so wasOn reflects the state before this off.
    val wasOn = isVpnOn(ctx, true)
    val disabled = VpnSwitcher.disable(ctx, cfg.restoreOriginal, cfg.vpnPackage)
    val cleared = VpnSwitcher.clearIfPointsTo(ctx, cfg.vpnPackage)
    val managed = disabled || cleared
    // Connect-side state is reset. The guard token bump and the cleared pendingGuard and
    // pendingPrewarm stop a previous off's guard loop and prewarm.
    reapplyCount = 0
    tileAttempts = 0
    externalAttempts = 0
    connectedNotified = false
    wasConnected = false
    offToastPending = false
    connectedAt = 0L
    connectStartedAt = 0L
    flapRetries = 0
    initWaitLogged = false
    serviceModeHintLogged = false
    lastStartAt = 0L
    stopServiceTried = false
    guardUntil = 0L
    offGuardToken += 1
    pendingGuard = null
    pendingPrewarm = null
    // The chain is marked running before anything is posted, so maybePrewarm and any guard hold
    // back until endCloseChain.
    closeChainRunning = true
    closeChainGen = gen
    closeChainStartedAt = SystemClock.elapsedRealtime()
    val handOffToGuard = EnginePolicy.shouldHandOffToGuard(cfg.offGuard, managed, wasOn, userOwned)
    offStartedAt = SystemClock.elapsedRealtime()
    lastOffAt = offStartedAt
    lastOffReason = reason
    stopWatchdog()
    startToken += 1
    markPendingExternalMode(null)
    autoSession = false
    userOff = false
    userOffRule = null
    val alwaysOn = VpnSwitcher.currentAlwaysOn(ctx) ?: ""
    val head = if (managed) "vpn OFF ($reason)" else "off requested ($reason, 未接管常驻设置)"
    log(ctx, "$head, always_on='${if (alwaysOn.isEmpty()) "-" else alwaysOn}'")
    // The off toast waits for noteVpnDown, and is wanted only if the vpn was on and no switch
    // follows.
    offToastPending = wasOn && !hasPendingSwitch()
    // The first verifyOff runs after 600ms when the switcher took over, otherwise after 300ms.
    handler.postDelayed(
        {
            verifyOff(
                ctx, cfg.vpnPackage, gen,
                chainForceStopAllowed &&
                    EnginePolicy.allowForceStopOnClose(cfg.forceStopVpn, cfg.keepClientAlive, cfg.forceStopImmediately),
            )
        },
        if (managed) 600L else 300L,
    )
    // The guard request is only queued here; endCloseChain of this generation starts it.
    if (handOffToGuard) {
        pendingGuard = Engine.GuardRequest(cfg.vpnPackage, gen, managed, wasOn, userOwned)
    }
    // Prewarm is planned only when the client is kept alive without immediate force stop, and the
    // package has not been marked unsupported by verifyPrewarm.
    if (cfg.keepClientAlive && !cfg.forceStopImmediately && cfg.vpnPackage.isNotEmpty() &&
        cfg.vpnPackage != ModuleState.prewarmUnsupported(ctx)
    ) {
        // notBefore matches the 1500ms post. If the chain is still running then, maybePrewarm
        // returns and endCloseChain retries it.
        pendingPrewarm = Engine.PrewarmRequest(cfg.vpnPackage, SystemClock.elapsedRealtime() + 1500L)
        handler.postDelayed({ maybePrewarm(ctx) }, 1500L)
    }
    publishRuntime(ctx)
}

/** Runs the close chain: tries the planned stop steps in order until the tunnel is down. */
internal fun Engine.verifyOff(ctx: Context, expectedPackage: String, gen: Int, mayForceStop: Boolean = true) {
    if (!closeChainValid(ctx, expectedPackage, gen)) return
    if (!hasVpnTransport(ctx, fresh = true)) {
        noteVpnDown(ctx)
        log(ctx, LogCat.STOP, "verify: vpn is down")
        endCloseChain(ctx, gen)
        return
    }
    val cfg = ConfigRepo.get(ctx)
    // A client in "service" control mode gets no tile step, and its broadcastWaitMs depends on
    // this hint.
    val consoleHint = expectedPackage.isNotEmpty() && ExternalControl.modeOf(ctx, expectedPackage) == "service"
    val hasTile = expectedPackage.isNotEmpty() && QuickTiles.find(ctx, expectedPackage) != null
    // The order of steps comes from these flags. Force stop is planned only when the config allows
    // it and mayForceStop is true.
    val plan = EnginePolicy.stopOrder(
        expectedPackage.isNotEmpty(),
        cfg.allowVpnUi,
        hasTile && !consoleHint,
        cfg.forceStopVpn && mayForceStop,
        cfg.forceStopImmediately,
    )

    fun label(step: StopStep, skipBroadcast: Boolean): CharSequence {
        if (step != StopStep.BROADCAST || !skipBroadcast) return step.name.lowercase()
        return "broadcast(skip)"
    }
    // Broadcasts are skipped after repeated failures counted by ModuleState. Each outcome is
    // recorded through noteBroadcastResult, and a send that fails counts as a failure.
    val broadcastFailures = ModuleState.broadcastFailures(ctx, expectedPackage)
    val skippedBroadcast = EnginePolicy.shouldSkipBroadcast(broadcastFailures)
    log(ctx, "verify: steps=${plan.joinToString(">") { s -> label(s, skippedBroadcast) }}")
    if (skippedBroadcast && plan.contains(StopStep.BROADCAST)) log(ctx, LogCat.STOP, "verify: 跳过 STOP 广播（连续 $broadcastFailures 次没有反应，等也是白等）")
    if (plan.contains(StopStep.BROADCAST) && !skippedBroadcast) {
        if (ExternalControl.requestStop(ctx, expectedPackage)) {
            awaitDown(
                ctx, expectedPackage, gen,
                EnginePolicy.broadcastWaitMs(consoleHint),
            ) { down ->
                ModuleState.noteBroadcastResult(ctx, expectedPackage, down)
                if (down) {
                    noteVpnDown(ctx)
                    log(ctx, LogCat.STOP, "verify: vpn is down (client stopped)")
                    endCloseChain(ctx, gen)
                } else {
                    verifyOffStep(ctx, expectedPackage, gen, repeatUi = true, plan = plan)
                }
            }
            return
        }
        ModuleState.noteBroadcastResult(ctx, expectedPackage, false)
    }
    // Reached when the plan has no broadcast, when it was skipped, or when sending failed.
    verifyOffStep(ctx, expectedPackage, gen, repeatUi = true, plan = plan)
}

/**
 * Polls every 400ms: onDone(true) once the tunnel is down, onDone(false) when the deadline passes;
 * stops silently when the close chain is no longer valid.
 */
internal fun Engine.awaitDown(
    ctx: Context,
    expectedPackage: String,
    generation: Int,
    deadlineMs: Long,
    onDone: (Boolean) -> Unit,
) {
    // The deadline runs from this call, and the first check comes after 400ms. With a 1200ms
    // deadline, checks fall at about 400, 800 and 1200ms, and the last one reports false if the
    // tunnel is still up.
    val t0 = SystemClock.elapsedRealtime()
    val tick = object : Runnable {
        override fun run() {
            if (!closeChainValid(ctx, expectedPackage, generation)) return
            if (!hasVpnTransport(ctx, fresh = true)) { onDone(true); return }
            if (SystemClock.elapsedRealtime() - t0 >= deadlineMs) { onDone(false); return }
            handler.postDelayed(this, 400)
        }
    }
    handler.postDelayed(tick, 400)
}

/** The UI steps of the close chain: the client's stop activity, then the quick tile, then finishVerifyOff. */
internal fun Engine.verifyOffStep(ctx: Context, expectedPackage: String, gen: Int, repeatUi: Boolean, plan: List<StopStep>) {
    if (!closeChainValid(ctx, expectedPackage, gen)) return
    val cfg = ConfigRepo.get(ctx)
    if (!hasVpnTransport(ctx, fresh = true)) {
        noteVpnDown(ctx)
        log(ctx, LogCat.STOP, "verify: vpn is down")
        endCloseChain(ctx, gen)
        return
    }
    // repeatUi is true only on the first pass. After the activity fails to close the tunnel within
    // 2500ms, the step re-enters with repeatUi false and goes on to the tile.
    if (repeatUi && plan.contains(StopStep.ACTIVITY) && cfg.allowVpnUi && expectedPackage.isNotEmpty() && ExternalControl.stop(ctx, expectedPackage)) {
        awaitDown(ctx, expectedPackage, gen, 2500) { down ->
            if (down) {
                noteVpnDown(ctx)
                log(ctx, LogCat.STOP, "verify: vpn is down (client stop activity)")
                endCloseChain(ctx, gen)
            } else verifyOffStep(ctx, expectedPackage, gen, repeatUi = false, plan = plan)
        }
        return
    }

    // A second tile toggle within 8s would turn the vpn back on.
    val now = SystemClock.elapsedRealtime()
    val tileAllowed = EnginePolicy.tileToggleAllowed(now, lastTileToggleAt, 8000L)
    if (StopStep.TILE in plan && !tileAllowed) {
        log(ctx, "verify: tile toggled ${now - lastTileToggleAt}ms ago, skip the second toggle (would turn the vpn back on)")
    }
    val tile = if (StopStep.TILE in plan && tileAllowed) QuickTiles.find(ctx, expectedPackage) else null
    if (tile != null) {
        if (QuickTiles.click(ctx, tile)) {
            // The timestamp is updated only after a successful click, so a failed click does not
            // block the next toggle.
            lastTileToggleAt = now
            awaitDown(ctx, expectedPackage, gen, 1200) { down ->
                if (down) {
                    noteVpnDown(ctx)
                    log(ctx, LogCat.STOP, "verify: vpn is down (qs tile)")
                    endCloseChain(ctx, gen)
                } else finishVerifyOff(ctx, expectedPackage, gen, 0, plan)
            }
            return
        }
        log(ctx, LogCat.STOP, "verify: 快捷磁贴点击未生效，继续下一种手段")
    }
    finishVerifyOff(ctx, expectedPackage, gen, 0, plan)
}

/**
 * Runs 7000ms after a prewarm. It returns quietly if the config changed, a target is back, or the
 * tunnel is down, which means the prewarm worked.
 */
internal fun Engine.verifyPrewarm(ctx: Context, req: Engine.PrewarmRequest) {
    val cfg = ConfigRepo.get(ctx)
    if (!cfg.enabled || cfg.vpnPackage != req.vpnPackage) return
    if (aliveTargets.isNotEmpty() || offAppForeground != null) return
    if (!hasVpnTransport(ctx, fresh = true)) return
    // Otherwise the client connected on its own after being woken. The package is recorded so that
    // turnOff no longer plans a prewarm for it.
    ModuleState.setPrewarmUnsupported(ctx, req.vpnPackage)
    log(ctx, LogCat.STOP, "prewarm: 客户端一被唤醒就自己连上了，以后不再预热（重启后也记住），并再关一次")
    // A new chain starts with turnOff's chain bookkeeping, but without resetting connect state or
    // queuing a guard.
    offGeneration++
    val gen = offGeneration
    closeChainRunning = true
    closeChainGen = gen
    closeChainStartedAt = SystemClock.elapsedRealtime()
    verifyOff(
        ctx, req.vpnPackage, gen,
        chainForceStopAllowed &&
            EnginePolicy.allowForceStopOnClose(cfg.forceStopVpn, cfg.keepClientAlive, cfg.forceStopImmediately),
    )
}
