/*
 * Decides, on each call, what to do about the configured VPN client and takes one step. First it
 * records the active package and rule, then stops early while paused, screen-off or low on
 * battery, and cancels any close chain still in progress. After that it follows one of three
 * paths: the tunnel is up, so it does success bookkeeping; the tunnel was up and is now gone, so
 * it either retries or stays off; or it tries to connect, through a remembered external-control
 * mode or by writing always-on with stronger start methods over time. noteFailure,
 * tryExternalStart and tryQuickTile are helpers on that connect path. All progress between calls
 * lives in Engine fields and in elapsed-realtime stamps such as lastApplyAt and lastStartAt, which
 * the cooldown checks read on later calls.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock

import com.zalnevia.module.Config
import com.zalnevia.module.VpnRule

/**
 * target is used only in log text. The rule's id, or an empty string when there is no rule, is
 * what the stay-off check compares against on later calls.
 */
fun Engine.ensureVpn(ctx: Context, cfg: Config, target: String? = null, rule: VpnRule? = null) {
    // 记下当前生效的 VPN 与规则。
    activePkg = cfg.vpnPackage
    activeRuleId = rule?.id ?: ""

    // This runs before the pause, screen-off and battery exits, so it happens on every call, even
    // one that does nothing else.
    ClientStartGuard.release()
    if (automationPaused) return
    if (screenOffActive) return
    if (batteryLow) return
    // 本轮进入新的一代，之前排队的关闭动作作废。
    offGeneration++
    // 关闭链还在途时回到前台：撤掉关闭标记，本轮不做关闭。
    val wasClosing = closeChainRunning
    // wasClosing is read before the close flag is cleared below. The connected path uses it later
    // to skip the "enabled" toast when the tunnel never actually went down.
    if (wasClosing) {
        offToastPending = false
        pendingPrewarm = null
        if (!switchInProgress) {
            log(
                ctx, "off cancelled: ${target ?: lastForegroundTarget ?: lastForeground ?: "目标应用"} " +
                    "回到前台，本轮不做关闭")
        }
    }
    // These close-chain fields are reset on every round that gets past the early exits, whether or
    // not a close was running.
    closeChainRunning = false
    closeChainStartedAt = 0L
    pendingGuard = null
    // The token is incremented rather than reset, so each round that gets here has a value
    // different from any earlier round.
    offGuardToken++
    guardUntil = 0L
    chainForceStopAllowed = true
    // These four probes are read once and shared by every path below. Connected comes from the
    // transport check, not from the always-on setting, so a tunnel brought up by any route counts.
    val current = VpnSwitcher.currentAlwaysOn(ctx)
    val pointsToUs = current == cfg.vpnPackage
    val active = VpnSwitcher.isActive(ctx.contentResolver)
    val connected = hasVpnTransport(ctx)

    if (connected) {
        val adopted = VpnSwitcher.adopt(ctx)
        userOff = false
        userOffRule = null
        ExternalControl.markConnected(ctx, cfg.vpnPackage)
        val now = SystemClock.elapsedRealtime()

        // connectedAt is set only on the first connected round, so later rounds measure continuous
        // uptime. Example: connected at 10000, round at 18500 gives 8500, which is at least 8000,
        // so both retry counters reset.
        val justConnected = connectedAt == 0L
        if (justConnected) connectedAt = now
        // 连上并稳定 8 秒后，重试计数清零。
        if (now - connectedAt >= 8000) {
            flapRetries = 0
            clientDropRetries = 0
        }
        // connectStartedAt is stamped when a connect series begins. The time from the first
        // attempt to the connection is published once, then cleared.
        if (connectStartedAt != 0L) {
            val cost = now - connectStartedAt
            connectStartedAt = 0L
            RuntimeDiagnostics.publishTiming(ctx, "on", cost)
        }
        // autoSession marks the tunnel as one this module brought up or took over. The drop path
        // retries only for such sessions.
        if (active || pointsToUs || adopted) autoSession = true
        if (failureStreak > 0) {
            log(ctx, LogCat.START, "vpn connected (after $failureStreak failed attempts)")
        } else if (justConnected) {
            log(ctx, LogCat.START, "vpn connected")
        }
        val modeNote = pendingExternalMode
        // A missing note gets age 0, but every check below also requires a non-null note.
        val modeAge = if (modeNote == null) 0L else now - pendingExternalModeAt
        // 记忆外部控制方式要同时满足：注记是新鲜的（45s 内），且这次连接可以归功于它。
        val freshNote = modeNote != null && modeAge <= 45_000
        val attributable = EnginePolicy.canAttributeExternalMode(modeNote, justConnected, adopted)
        // Only one reason is logged. Example: a note set 50 s ago is older than 45_000 ms, so the
        // "50s old" line is written and nothing is remembered.
        if (!freshNote && modeNote != null) {
            log(ctx, "external mode '$modeNote' is ${modeAge / 1000}s old -> this connection is not attributed to it")
        } else if (modeNote != null && !attributable) {
            log(ctx, LogCat.START, "external mode '$modeNote' not attributed: tunnel already existed before this round (adopted)")
        }
        if (modeNote != null && freshNote && attributable) {
            // Per the log text, taught is false when a pin stops the mode from being written. The
            // pin-failure counter is cleared either way.
            val taught = ExternalControl.remember(ctx, cfg.vpnPackage, modeNote)
            ExternalControl.clearPinFailures(ctx, cfg.vpnPackage)
            // activity 方式是靠界面拉起的，记为一次静默失败；其余方式清掉静默失败计数。
            if (modeNote == "activity") ExternalControl.noteSilentFail(ctx, cfg.vpnPackage)
            else ExternalControl.clearSilentFails(ctx, cfg.vpnPackage)
            log(
                ctx, LogCat.START,
                if (taught) "external mode '$modeNote' works for ${cfg.vpnPackage}, remembered"
                else "external mode '$modeNote' works for ${cfg.vpnPackage}, but a pin is in place so nothing was written",
            )
        }
        // The note is cleared whether or not it was remembered, so one note can be credited to one
        // connection at most.
        markPendingExternalMode(null)
        // 本轮成功拉起 -> 清空切换故障信息。
        switchTrouble = SwitchTrouble()
        // The toast fires once per connection. The flag is reset when the drop path gives up and
        // when always-on is written afresh.
        if (!connectedNotified) {
            connectedNotified = true
            // A queued switch toast takes priority. Otherwise a cancelled close or a very recent
            // drop (measured from lastOffAt, which the drop path sets) suppresses the generic
            // toast.
            val switchToast = takeSwitchToast()
            if (switchToast != null) {
                toast(ctx, switchToast, cfg.toastEnabled)
            } else if (wasClosing) {
                log(ctx, LogCat.START, "off cancelled but vpn stayed up -> skip the 'enabled' toast")
            } else if (!EnginePolicy.isFreshOff(SystemClock.elapsedRealtime() - lastOffAt)) {
                toast(ctx, "VPN 已开启", cfg.toastEnabled)
            } else {
                log(ctx, LogCat.START, "vpn came back right after off -> skip the 'enabled' toast")
            }
        }
        // Success ends the attempt series, so every counter used by the connect path and the
        // failure streak starts from zero next time.
        failureStreak = 0
        failureLogged = false
        tileAttempts = 0
        reapplyCount = 0
        externalAttempts = 0
        initWaitLogged = false
        serviceModeHintLogged = false
        lastStartAt = 0L
        // With this set, the next call that sees no transport goes into the drop path instead of
        // the connect path.
        wasConnected = true
        return
    }

    // 以前连上过、现在掉了：启动期抖动或目标仍在前台时重试，否则保持关闭直到目标应用重新打开。
    if (wasConnected) {
        // uptime is Long.MAX_VALUE when the connection time is unknown. The final log line tests
        // for that value to leave out the "after Xms" part.
        val dropElapsed = SystemClock.elapsedRealtime()
        val uptime = if (connectedAt == 0L) Long.MAX_VALUE else dropElapsed - connectedAt
        // Both fields are cleared first, so the drop path runs once per drop. If a retry returns
        // early, the next call falls through to the connect path because userOff is untouched.
        wasConnected = false
        connectedAt = 0L
        // A stop the client reported itself blocks both retry paths: it fails the autoSession
        // check here and is passed as locallyStopped below.
        val localStop = ClientStopDetector.consumeRecent(cfg.vpnPackage, dropElapsed)
        connectingTicks = 0
        if (autoSession && !localStop) {
            // The short-uptime window is 6000 ms while any target is alive and 2000 ms otherwise,
            // with at most 2 retries.
            val flapWindow = if (!aliveTargets.isEmpty()) 6000L else 2000L
            if (EnginePolicy.isStartupFlap(uptime, flapRetries, 2, flapWindow)) {
                flapRetries++
                externalAttempts = 0
                // lastApplyAt is recomputed from the drop time using 3000 and 250 ms. The connect
                // path's cooldown checks read this value on the next call.
                lastApplyAt = EnginePolicy.rewindForRetry(
                    dropElapsed, lastApplyAt, 3000L, 250L)
                log(
                    ctx,
                    "vpn dropped after ${uptime}ms -> retry ($flapRetries/2)",
                )
                return
            }
        }
        // Whether the client is alive changes only the log wording and the stay-off suppression
        // decision.
        val alive = isProcessAlive(ctx, cfg.vpnPackage)
        // Recovery depends on whether the last foreground app is among the alive targets, the
        // uptime and a 2-retry limit. This counter is separate from flapRetries.
        val clientBackRecover = EnginePolicy.shouldRecoverAfterDrop(
            targetForeground = lastForeground in aliveTargets,
            uptimeMs = uptime,
            clientDropRetries = clientDropRetries,
            clientDropLimit = 2,
            locallyStopped = localStop,
        )
        if (clientBackRecover) {
            clientDropRetries++
            externalAttempts = 0
            lastApplyAt = EnginePolicy.rewindForRetry(
                dropElapsed, lastApplyAt, 3000L, 250L)
            log(
                ctx,
                if (alive) "vpn dropped after ${uptime}ms but ${cfg.vpnPackage} is still alive and the " +
                    "target is in front -> reconnect ($clientDropRetries/2)"
                else "vpn dropped after ${uptime}ms and ${cfg.vpnPackage} is gone while the target is in " +
                    "front -> restart the client ($clientDropRetries/2)",
            )
            return
        }
        externalAttempts = 0
        reapplyCount = 0
        connectedNotified = false
        // From here the drop is final: the session is no longer automatic and the user-off state
        // is recorded.
        autoSession = false
        // 记下掉线时的规则：同一规则下不再自动拉起，换了规则才放行。
        userOff = true
        // Example: a drop under rule id "home" makes later "home" rounds return at the userOff
        // check, while a round under "work" goes on to connect.
        userOffRule = activeRuleId
        startToken++
        stopWatchdog()
        lastOffAt = dropElapsed
        connectStartedAt = 0L
        // Always-on is switched off when active, or only cleared when it still names this client,
        // so the system does not bring the tunnel back.
        if (active || pointsToUs) {
            val cleared = if (active) VpnSwitcher.disable(ctx, cfg.restoreOriginal, cfg.vpnPackage)
                else VpnSwitcher.clearIfPointsTo(ctx, cfg.vpnPackage)
            log(ctx, LogCat.START, "vpn dropped, always-on cleared=$cleared so it stays off")
        }
        if (EnginePolicy.shouldSuppressClientAfterStayOff(alive, cfg.vpnPackage)) {
            // The suppression window starts at the drop time and lasts 6000 ms.
            ClientStartGuard.suppress(cfg.vpnPackage, dropElapsed, 6000L)
            log(ctx, LogCat.STOP, "stay-off: suppress ${cfg.vpnPackage} service auto-start for " +
                "6s (client still alive)")
        }
        log(
            ctx,
            "vpn dropped${if (uptime != Long.MAX_VALUE) " after ${uptime}ms" else ""} -> stay off until a " +
                "target app is reopened (clientAlive=$alive, foreground=${lastForeground ?: "-"}, " +
                "targets=${aliveTargets.size}, retries=$clientDropRetries/2)",
        )
        return
    }

    // 掉线后保持关闭：只有切到别的规则才放行。
    if (userOff) {
        // A null userOffRule also returns, so that stay-off state is never lifted on this path.
        val offRule = userOffRule ?: return
        if (offRule == (rule?.id ?: "")) return
    }

    // 走到这里就是"该尝试连了"。
    autoSession = true
    val elapsed = SystemClock.elapsedRealtime()
    // The series start time and the per-series flags are reset only when a new series begins, not
    // on each retry.
    if (connectStartedAt == 0L) {
        connectStartedAt = elapsed
        initWaitLogged = false
        serviceModeHintLogged = false
        lastStartAt = 0L
    }

    val externalMode = ExternalControl.modeOf(ctx, cfg.vpnPackage)
    if (externalMode != null) {
        // 已知外部控制方式：始终用外部控制拉起客户端。
        if (Packages.unstop(cfg.vpnPackage) && lastForceStopPkg == cfg.vpnPackage) {
            lastForceStopPkg = null
            log(ctx, LogCat.START, "cleared stopped state for ${cfg.vpnPackage} (after force stop)")
        }
        // Attempts are at least 3 s apart. After three attempts they wait 60 s from the last
        // apply.
        if (!EnginePolicy.cooldownReady(elapsed, lastApplyAt, 3000L)) return
        if (externalAttempts >= 3 &&
            !EnginePolicy.cooldownReady(
                elapsed,
                lastApplyAt,
                60000L,
            )) return

        // 客户端还在初始化时先别急着重发启动。
        val clientAlive = isProcessAlive(ctx, cfg.vpnPackage)
        // The check is given whether an attempt was already made, the time since the last start,
        // whether the client is alive, and the 4000 ms cap. The log line is written once per
        // series.
        if (EnginePolicy.waitForClientInit(externalAttempts > 0, elapsed - lastStartAt, clientAlive, 4000L)) {
            if (!initWaitLogged) {
                initWaitLogged = true
                log(ctx, "external-only: 客户端还在初始化，最多再等 4 秒再重发启动")
            }
            return
        }

        // The stamps and the counter are updated before anything is sent, so a failed start still
        // counts toward the cooldowns and limits.
        lastApplyAt = elapsed
        lastStartAt = elapsed
        externalAttempts++
        // 连续 2 轮静默拉起都只能靠界面 -> 直接走界面。
        val silentStuck = cfg.allowVpnUi &&
            ExternalControl.silentFails(ctx, cfg.vpnPackage) >= 2
        // Service mode never takes the UI route. Other modes use it when silent starts are stuck,
        // or from the third attempt on: attempts 1 and 2 stay silent, and attempt 3 gives
        // externalAttempts 3, which is more than 2.
        if (externalMode != "service" && (silentStuck || externalAttempts > 2)) {
            if (cfg.allowVpnUi) {
                if (silentStuck) {
                    log(ctx, "external-only: 连续 2 轮只能靠界面，跳过静默直接开界面")
                }
                val started = ExternalControl.startModeWithUi(ctx, cfg.vpnPackage)
                if (started == null) {
                    log(ctx, LogCat.START, "external-only: 无法在后台拉起 ${cfg.vpnPackage}，请在客户端里手动连接一次")
                    return
                }
                if (started == "ui") uiShownAt = SystemClock.elapsedRealtime()
                lastStartAt = elapsed
                // A "ui" start is recorded as "activity". On connection that mode counts as a
                // silent failure, which is what later feeds silentStuck.
                markPendingExternalMode(if (started == "ui") "activity" else started)
                log(ctx, LogCat.START, "external-only: start via $started (silent attempts used up)")
                return
            }
            log(
                ctx,
                "external-only: 无法在后台拉起 ${cfg.vpnPackage}" +
                    "，请在客户端里打开「自动连接」，或在「高级」里允许短暂打开客户端界面",
            )
            return
        }
        // This point is reached in service mode, and in other modes on their first two attempts.
        // Both mark the pending mode as service.
        markPendingExternalMode("service")
        log(ctx, LogCat.START, "external-only: restart VPN service without UI (attempt $externalAttempts)")
        // serviceModeHintLogged is reset when a series starts and on connection, so this handling
        // runs once per series.
        if (externalMode == "service" && externalAttempts > 2 && !serviceModeHintLogged) {
            // 固定成服务方式却多轮连不上：每轮只处理一次。
            serviceModeHintLogged = true
            val pinFails = ExternalControl.notePinFailure(ctx, cfg.vpnPackage)
            if (pinFails >= 1) {
                // 放弃固定方式，清掉证据，让通用链从头走一遍。
                ExternalControl.unpin(ctx, cfg.vpnPackage)
                ExternalControl.clearSilentFails(ctx, cfg.vpnPackage)
                log(ctx, "pinned service failed $pinFails rounds -> dropping the pin, " +
                    "trying the full fallback chain")
                // 只有允许界面时链上才包含界面拉起。
                val startMethod = if (cfg.allowVpnUi) ExternalControl.startModeWithUi(ctx, cfg.vpnPackage)
                    else ExternalControl.startMode(ctx, cfg.vpnPackage)
                // With no usable start method, the failure is recorded with a specific message,
                // which noteFailure uses in place of its own summary.
                if (startMethod == null) {
                    log(ctx, LogCat.START, "fallback chain: no way into ${cfg.vpnPackage} without the user")
                    noteFailure(
                        ctx, cfg, "连续 $pinFails 轮没能建立 VPN：" +
                            "${cfg.vpnPackage} 的服务和外部控制入口都没把隧道拉起来。在客户端里手动连一次，确认它自己能连上",
                    )
                } else {
                    markPendingExternalMode(
                        if (startMethod == "ui") "activity"
                        else startMethod,
                    )
                    if (startMethod == "ui") uiShownAt = SystemClock.elapsedRealtime()
                    log(
                        ctx,
                        LogCat.START,
                        "fallback chain: start via $startMethod, will remember it once connected",
                    )
                }
            } else {
                log(
                    ctx,
                    "external-only: VpnService 方式试了 ${externalAttempts - 1} 次都没连上。" +
                        "这个客户端可能只认外部控制，去首页「客户端适配」点一次「测试外部控制」",
                )
                noteFailure(
                    ctx, cfg, "已连续多次没能建立 VPN：${cfg.vpnPackage}" +
                        " 被固定成 VpnService 方式，模块只会直接启动它的服务。这个客户端可能只认外部控制，" +
                        "去首页「客户端适配」测一次，成功后会改用外部控制",
                )
            }
        }
        // 仍是服务方式：延迟启动客户端的 VPN 服务。
        if (pendingExternalMode == "service") {
            scheduleDelayedServiceStart(ctx, cfg)
        }
        return
    }

    // always-on 方式：未指向我们时写入启用；已指向我们仍无 VPN 时逐步升级拉起手段。
    val reapplyWait = EnginePolicy.reapplyInterval(
        reapplyCount,
        4,
        6000L,
        60000L,
        4000L,
    )
    // The wait comes from reapplyCount together with the constants 4, 6000, 60000 and 4000.
    if (!EnginePolicy.cooldownReady(elapsed, lastApplyAt, reapplyWait)) return
    // Always-on is already active and names this client, yet there is no tunnel, so stronger start
    // methods are tried.
    if (active && pointsToUs) {
        if (reapplyCount == 0) {
            // 首次：撤掉客户端的 force-stop 状态
            if (Packages.unstop(cfg.vpnPackage)) log(ctx, LogCat.START, "cleared force-stop state for ${cfg.vpnPackage}")
        }
        // 先试外部控制，再试快捷开关，都不行就重新写入 always-on。
        if (tryExternalStart(ctx, cfg, elapsed)) {
            lastApplyAt = elapsed
            return
        }
        if (reapplyCount >= 1 && tryQuickTile(ctx, cfg, elapsed)) {
            lastApplyAt = elapsed
            return
        }
        // Escalation example: on round one reapplyCount is 0, so tryExternalStart refuses, the
        // tile is skipped and always-on is reapplied, which makes reapplyCount 1. On round two
        // external control is tried, and the tile only if that was refused.
        log(ctx, LogCat.START, "vpn is down while setting points to us -> reapply")
        VpnSwitcher.reapply(ctx, cfg.vpnPackage, cfg.lockdown)
        lastApplyAt = elapsed
        reapplyCount++
        noteFailure(ctx, cfg)
        return
    }
    // Always-on is off or names another client. It is written from scratch and the escalation
    // counters restart.
    Packages.unstop(cfg.vpnPackage)
    val ok = VpnSwitcher.enable(ctx, cfg.vpnPackage, cfg.lockdown)
    lastApplyAt = elapsed
    reapplyCount = 0
    tileAttempts = 0
    externalAttempts = 0
    connectedNotified = false // 这一轮从头拉，成功后该弹还弹
    log(
        ctx,
        "apply vpn ok=$ok (active=$active, pointsToUs=$pointsToUs, connected=$connected, " +
            "pointsToUsAfter=${VpnSwitcher.currentAlwaysOn(ctx) == cfg.vpnPackage})",
    )
    // 写入成功后，对已知外部控制方式的客户端立刻补一次拉起。
    if (ok) {
        // Only the activity and service modes get an immediate start. The service case also stamps
        // lastExternalAt, which tryExternalStart's cooldown reads.
        val mode = ExternalControl.modeOf(ctx, cfg.vpnPackage)
        if (mode == "activity") {
            val started = ExternalControl.startMode(ctx, cfg.vpnPackage)
            if (started != null) {
                markPendingExternalMode(started)
                externalAttempts++
                lastExternalAt = elapsed
                lastStartAt = elapsed
                log(ctx, LogCat.START, "known client: start via $started")
            } else if (cfg.allowVpnUi && ExternalControl.openUi(ctx, cfg.vpnPackage)) {
                uiShownAt = SystemClock.elapsedRealtime()
                lastStartAt = elapsed
                markPendingExternalMode("activity")
                externalAttempts++
                lastExternalAt = elapsed
                log(ctx, LogCat.START, "known client: bring client UI forward")
            }
        } else if (mode == "service") {
            markPendingExternalMode("service")
            externalAttempts++
            lastExternalAt = elapsed
            lastStartAt = elapsed
            log(ctx, LogCat.START, "known client: start VPN service (no ui)")
            scheduleDelayedServiceStart(ctx, cfg)
        }
    }
    // On this path a failure is counted only when writing always-on reports failure.
    if (!ok) {
        noteFailure(ctx, cfg)
    }
}

/** 记一次拉起失败；连续 5 次后写一条带原因分析的诊断与日志（只写一次）。 */
fun Engine.noteFailure(ctx: Context, cfg: Config, op: String? = null) {
    // failureStreak is reset only by a successful connection.
    failureStreak++
    if (failureLogged || failureStreak < 5) {
        RuntimeDiagnostics.publishFailure(ctx, op = "enable", victim = cfg.vpnPackage, streak = failureStreak)
        return
    }
    failureLogged = true
    val now = SystemClock.elapsedRealtime()
    val clientFacts = Packages.factsOf(ctx, cfg.vpnPackage)
    val readiness = ReadinessPolicy.assess(clientFacts)
    // The cause is classified from the client facts, the readiness assessment, the outcome of a
    // fresh start and whether the client ever connected.
    val freshOutcome = freshStartOutcome(now)
    val everConnected = ExternalControl.everConnected(ctx, cfg.vpnPackage)
    val cause = FailureCausePolicy.classify(
        readiness = readiness,
        freshOutcome = freshOutcome,
        everEnabled = everConnected,
    )
    val summary = FailureCausePolicy.describe(
        cause = cause,
        ctx = CauseContext(
            client = ClientRecipes.labelOf(cfg.vpnPackage),
            readiness = readiness,
            attempts = maxOf(externalAttempts, reapplyCount),
            mode = ExternalControl.modeOf(ctx, cfg.vpnPackage) ?: "",
            freshOutcome = freshOutcome,
            everConnected = everConnected,
        ),
    )
    // A caller-supplied message replaces the computed summary in both the diagnostic detail and
    // the log.
    RuntimeDiagnostics.publishFailure(ctx, op = "enable", victim = cfg.vpnPackage, streak = failureStreak, evidence = cause.name, detail = op ?: summary)
    log(
        ctx, LogCat.START,
        if (op == null) "已连续 $failureStreak 次没能建立 VPN：$summary"
        else op,
    )
}

/** always-on 指向我们却没连上时，尝试用外部控制启动客户端；成功发出启动返回 true。 */
fun Engine.tryExternalStart(ctx: Context, cfg: Config, now: Long): Boolean {
    // externalAttempts is shared with the external-only path and the enable path, so their
    // attempts also count toward this limit of 3.
    if (cfg.vpnPackage.isEmpty() || externalAttempts >= 3) return false
    if (!EnginePolicy.cooldownReady(now, lastExternalAt, 8000L)) return false
    // This refuses until always-on has been reapplied at least once.
    if (reapplyCount < 1) return false
    val mode = ExternalControl.startMode(ctx, cfg.vpnPackage)
    if (mode == null) {
        // Setting 3 blocks later calls until something resets externalAttempts: a connection, a
        // drop, or writing always-on afresh.
        externalAttempts = 3
        return false
    }
    externalAttempts++
    lastExternalAt = now
    markPendingExternalMode(mode)
    log(ctx, LogCat.START, "always-on did not connect -> external control START (via $mode)")
    return true
}

/** 点击客户端的快捷设置开关来启动它；没有开关时不再尝试。 */
fun Engine.tryQuickTile(ctx: Context, cfg: Config, now: Long): Boolean {
    // Tile clicks are capped at 3 and kept 12 s apart. The value 3 also marks a client found to
    // have no tile.
    if (tileAttempts >= 3) return false
    if (!EnginePolicy.cooldownReady(now, lastTileClickAt, 12000L)) return false
    val tile = QuickTiles.find(ctx, cfg.vpnPackage)
    if (tile == null) {
        // The missing-tile log is written only when no click was attempted earlier in the series.
        if (tileAttempts == 0) log(ctx, LogCat.START, "${cfg.vpnPackage} has no QS tile, cannot auto start it")
        tileAttempts = 3
        return false
    }
    // The stamp and the count are updated before the click, so a failed click still uses up an
    // attempt. The result is whatever the click reports.
    lastTileClickAt = now
    tileAttempts++
    log(ctx, LogCat.START, "always-on did not connect, click QS tile (attempt $tileAttempts)")
    return QuickTiles.click(ctx, tile)
}
