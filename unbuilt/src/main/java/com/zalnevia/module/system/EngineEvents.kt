/*
 * Turns app lifecycle signals (a package coming to the foreground, its task being removed, its
 * process dying) into VPN on and off actions on a shared Engine. handleForeground sorts each
 * package through EnginePolicy and updates lastForeground, lastForegroundTarget, aliveTargets and
 * offAppForeground. It then turns the tunnel off, or runs maybeSwitch and ensureVpn. Task removal
 * and process death shrink aliveTargets and may post a delayed turnOff. Every delayed runnable on
 * handler captures a counter (offToken, startToken, taskRecheckToken) and returns without acting
 * if the counter has moved on, so only the latest scheduled action runs. The log helpers throttle
 * repeated lines per package.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock
import com.zalnevia.module.Config

/**
 * Minimum gap between skip log lines for one package and verdict. It also serves as the negative
 * default timestamp, so the first skip always logs: now minus -60000 is at least 60000 whenever
 * elapsedRealtime is at least zero.
 */
private const val TASK_SKIP_LOG_MS = 60_000L

/** 任务被移除后：把该包移出存活目标，按 dismissMode 决定是否结束会话，必要时延后关 VPN */
internal fun Engine.applyTaskRemoval(ctx: Context, cfg: Config, pkg: String) {
    // 排除前的判定：这个进程是不是当轮触发的目标客户端？；它离开后，前台是不是已经在另一个目标上？
    val isTarget = pkg == this.lastForegroundTarget
    val otherTargetInForeground = EnginePolicy.anotherTargetInForeground(
        this.lastForeground, pkg, this.aliveTargets)
    this.aliveTargets.remove(pkg)
    // Clearing lastForeground means the next handleForeground passes null, not this package, as
    // the previous foreground to isFreshOpen.
    if (this.lastForeground == pkg) this.lastForeground = null
    if (isTarget) this.lastForegroundTarget = null
    if (EnginePolicy.shouldEndSessionOnLeave(
            isTarget, this.aliveTargets.size, cfg.dismissMode, otherTargetInForeground)
    ) {
        // Emptying aliveTargets ends the session, and the size check below then sees zero targets.
        this.aliveTargets.clear()
        log(
            ctx,
            if (isTarget) "other targets only in background -> end session"
            else "a background target was dismissed -> end session",
        )
    } else if (cfg.dismissMode == "all" && this.aliveTargets.isNotEmpty()) {
        // “全部退出才断”：仍有存活目标时保持会话
        log(ctx, LogCat.DIAG, "session kept: ${this.aliveTargets.size} target(s) still alive（全部退出才断）")
    }
    // The first argument is always true here; the default 500 ms delay applies, and the size is
    // read after the removal or clear above.
    if (EnginePolicy.shouldScheduleOffAfterDeath(true, this.aliveTargets.size)) {
        scheduleOff(ctx, "$pkg task removed")
    }
}

/** 系统移除了某应用的任务：先排除残留记录、界面挤压与仍在前台的情况，再按离开处理 */
internal fun Engine.handleTaskRemoved(pkg: String) {
    // Without a context the event is dropped and no state changes.
    val context = this.context() ?: return
    val cfg = ConfigRepo.get(context)
    // A package counts as a target if any enabled rule lists it or the top-level targets list
    // contains it.
    val isTarget = cfg.rules.any { it.enabled && pkg in it.targets } || cfg.targets.contains(pkg)
    val verdict = EnginePolicy.taskRemovalVerdict(
        cfg.enabled,
        cfg.disconnectOnTaskRemoved,
        this.automationPaused,
        this.offAppForeground != null,
        this.wifiSuppressed,
        isTarget,
        pkg in this.aliveTargets,
    )
    // Any verdict other than HANDLE is logged at most once a minute per package and verdict, then
    // ignored.
    if (verdict != EnginePolicy.TaskRemovalVerdict.HANDLE) {
        logTaskRemovalSkip(context, pkg, verdict)
        return
    }
    // Three filters run in order (stale record, removal caused by showing the UI, process still in
    // the foreground), and only a removal that passes all three is applied.
    if (EnginePolicy.isStaleTaskRemoval(pkg, this.lastForeground)) {
        log(context, LogCat.DIAG, "$pkg -> task removed ignored（仍是前台应用，判定为残留任务记录）")
        scheduleTaskRecheck(context, cfg, pkg) // 稍后复查是否真的离开了前台
        return
    }
    // The 6000 ms window is measured on elapsedRealtime against uiShownAt.
    if (EnginePolicy.isUiInducedTaskRemoval(
            SystemClock.elapsedRealtime(), this.uiShownAt, 6000L)
    ) {
        log(context, LogCat.DIAG, "$pkg -> task removed ignored（刚打开客户端界面，判定为被挤到后台）")
        return
    }
    // This last filter asks about the real process state rather than the tracked fields.
    if (isProcessForeground(context, pkg)) {
        log(context, LogCat.DIAG, "$pkg -> task removed ignored（进程仍在前台，判定为系统收走任务记录）")
        return
    }
    log(context, LogCat.DIAG, "$pkg -> task removed")
    applyTaskRemoval(context, cfg, pkg)
}

/**
 * Runs for every foreground package. OFF_TARGET turns the tunnel off, TARGET registers the package
 * and tries to switch or start the VPN, and other kinds only update lastForeground. When the
 * module is disabled or has no client, a pending start is cancelled and an active tunnel is turned
 * off.
 */
internal fun Engine.handleForeground(pkg: String) {
    val context = this.context() ?: return
    beat(context)
    // 读不到配置时不动隧道，只做记录
    val rawCfg = ConfigRepo.getOrNull(context) ?: return noteConfigMissing(context, pkg)
    val matchedRule = rawCfg.rules.firstOrNull { it.enabled && pkg in it.targets }
    // The matched rule's client overrides the top-level one in cfg, which supplies targets and
    // vpnPackage. rawCfg still supplies enabled, offTargets and the rules.
    val cfg = matchedRule?.let { rawCfg.forClient(it.vpnPackage, it.id) } ?: rawCfg
    // Must run before lastForeground is overwritten on the next line, because it compares against
    // the previous foreground package.
    val freshOpen = EnginePolicy.isFreshOpen(this.lastForeground, pkg, cfg.vpnPackage)
    this.lastForeground = pkg
    val kind = EnginePolicy.foregroundKind(pkg, cfg.targets, rawCfg.offTargets)
    if (rawCfg.enabled && rawCfg.hasAnyClient()) {
        // When paused, lastForeground has already been updated but nothing else is touched.
        if (this.automationPaused) return
        when (kind) {
            EnginePolicy.ForegroundKind.OFF_TARGET -> {
                // A repeated foreground event for the same off app skips the log lines but still
                // bumps both tokens.
                val duplicateForeground = this.offAppForeground == pkg
                this.offAppForeground = pkg
                this.offToken++ // 取消待执行的延后关闭
                this.startToken++ // 取消待执行的延后启动
                if (!duplicateForeground) log(context, LogCat.DIAG, "$pkg -> foreground (off trigger)")
                // The off step is skipped only when the settings report inactive and no VPN
                // transport exists; the watchdog is stopped either way in that case.
                if (!VpnSwitcher.isActive(context.contentResolver) && !hasVpnTransport(context)) {
                    stopWatchdog()
                    if (!duplicateForeground) {
                        log(context, LogCat.DIAG, "vpn already off, keep off while $pkg is open")
                    }
                    return
                }
                turnOff("opened $pkg")
            }
            EnginePolicy.ForegroundKind.TARGET -> {
                probeNetwork(context)
                // Refreshing first makes the wifiSuppressed check below reflect the current
                // network.
                refreshWifiSuppression(context, cfg)
                if (this.wifiSuppressed) {
                    log(context, LogCat.DIAG, "$pkg -> foreground, but wifi rule keeps vpn off")
                    return
                }
                if (this.offAppForeground != null) { // 从关闭触发应用回到目标客户端
                    this.offAppForeground = null
                    log(context, LogCat.DIAG, "back to $pkg, auto enable resumed")
                }
                // Bumping offToken cancels any pending scheduleOff, such as the 1500 ms off posted
                // after a target died, once a target is back.
                this.offToken++
                this.aliveTargets.add(pkg)
                this.lastForegroundTarget = pkg
                this.lastForegroundSeenAt = SystemClock.elapsedRealtime()
                if (this.userOff) {
                    // 由其他规则手动关闭时直接恢复；否则按策略决定是否恢复
                    val turner = this.userOffRule
                    // sameTurner holds when no rule was recorded or the recorded one equals this
                    // rule's id ("" when no rule matched). Only then does the policy decide, while
                    // a user off recorded under a different rule is always lifted.
                    val sameTurner = turner == null || turner == (matchedRule?.id ?: "")
                    if (sameTurner && !EnginePolicy.shouldResumeAfterUserOff(freshOpen)) {
                        return
                    }
                    this.userOff = false
                    this.userOffRule = null
                    this.flapRetries = 0
                    log(context, LogCat.DIAG, "$pkg reopened -> auto enable resumed")
                }
                // A fresh open resets wasConnected before the switch decision.
                if (freshOpen) {this.wasConnected = false}
                // freshOpen is passed as logForeground's isTarget flag.
                logForeground(context, pkg, freshOpen)
                val decision = maybeSwitch(
                    context, matchedRule ?: rawCfg.defaultRule(),
                    isVpnOn(context), rawCfg,
                )
                // STARTED, DEFERRED and UNKNOWN all start the watchdog and return; only NONE falls
                // through to ensureVpn.
                when (decision) {
                    SwitchDecision.STARTED -> {
                        startWatchdog()
                        return
                    }
                    SwitchDecision.DEFERRED -> {
                        log(context, LogCat.DIAG, "switch to ${cfg.vpnPackage} postponed by cooldown")
                        startWatchdog()
                        return
                    }
                    SwitchDecision.UNKNOWN -> {
                        startWatchdog()
                        return
                    }
                    SwitchDecision.NONE -> Unit
                }
                if (isNetworkAllowed(cfg, pkg)) ensureVpn(context, cfg, pkg, matchedRule)
                else log(context, LogCat.DIAG, "network type disabled, skip enabling")
                startWatchdog()
            }
            else -> Unit
        }
        // This return keeps the shutdown path below for the disabled or no-client case only.
        return
    }
    // 模块关闭或没有可用客户端：取消延后启动，隧道仍开着则关掉
    this.offAppForeground = null
    // Bumping startToken makes a pending scheduleDelayedServiceStart runnable bail out.
    this.startToken++
    if (VpnSwitcher.isActive(context.contentResolver)) {
        this.aliveTargets.clear()
        turnOff("module disabled")
    }
}

/** 目标进程死亡：刚回到前台的视为残留记录；否则移出存活目标并按 dismissMode 决定是否结束会话 */
internal fun Engine.handleProcessDied(pkg: String, reason: String? = null) {
    // While paused, deaths are ignored completely and aliveTargets stays as it was.
    if (this.automationPaused) return
    if (pkg == this.offAppForeground) {
        this.offAppForeground = null
        log(this.context(), "$pkg (off trigger) exited")
    }
    val ctx = this.context()
    val now = SystemClock.elapsedRealtime()
    // A death of the current target reported within 3000 ms of its last foreground time is treated
    // as a stale record and changes nothing.
    if (EnginePolicy.isStaleProcessDeath(
            pkg, this.lastForegroundTarget, this.lastForegroundSeenAt, now, 3000L)
    ) {
        // Clamped at zero so the logged age is never negative.
        val sinceForeground = (now - this.lastForegroundSeenAt).coerceAtLeast(0L)
        val detail = reason?.let { " / $it" } ?: ""
        // At most one stale-death line per package per 1000 ms, with 0 as the default last time.
        if (EnginePolicy.shouldLogStaleDeath(now, this.staleDeathLogAt[pkg] ?: 0L, 1000L)) {
            this.staleDeathLogAt[pkg] = now
            log(ctx, "$pkg -> process died ignored（${sinceForeground}ms 前刚回到前台，判定为残留记录$detail）")
        }
        return
    }
    val isTarget = this.lastForegroundTarget == pkg
    val otherTargetInForeground = EnginePolicy.anotherTargetInForeground(
        this.lastForeground, pkg, this.aliveTargets)
    // Packages that were not tracked stop here, after the off-trigger handling above.
    if (!this.aliveTargets.remove(pkg)) return
    val diedCtx = this.context()
    log(diedCtx, LogCat.DIAG, "$pkg -> process died" + (reason?.let { " ($it)" } ?: ""))
    if (this.lastForeground == pkg) this.lastForeground = null
    if (isTarget) this.lastForegroundTarget = null
    // With no context, "current" is used as the dismiss mode.
    val dismissMode = diedCtx?.let { ConfigRepo.get(it).dismissMode } ?: "current"
    if (EnginePolicy.shouldEndSessionOnLeave(
            isTarget, this.aliveTargets.size, dismissMode, otherTargetInForeground)
    ) {
        this.aliveTargets.clear()
        log(
            diedCtx,
            if (isTarget) "other targets only in background -> end session"
            else "a background target left -> end session",
        )
    } else if (dismissMode == "all" && this.aliveTargets.isNotEmpty()) {
        log(diedCtx, LogCat.DIAG, "session kept: ${this.aliveTargets.size} target(s) still alive（全部退出才断）")
    }
    if (EnginePolicy.shouldScheduleOffAfterDeath(true, this.aliveTargets.size)) {
        // 1500 ms here, versus the 500 ms default used after a task removal.
        scheduleOff(diedCtx, "$pkg died", 1500L)
    }
}

/** 同包前台事件 30 秒内只记一次 */
internal fun Engine.logForeground(ctx: Context, pkg: String, isTarget: Boolean) {
    val now = SystemClock.elapsedRealtime()
    // The same package is logged at most once per 30000 ms.
    if (pkg == this.lastLoggedForegroundPkg &&
        now - this.lastForegroundLogAt < 30000L
    ) return
    // This exit leaves the throttle fields untouched, so a later call can still log.
    if (!isTarget && hasVpnTransport(ctx)) return
    this.lastLoggedForegroundPkg = pkg
    this.lastForegroundLogAt = now
    log(ctx, LogCat.DIAG, "$pkg -> foreground")
}

/** 同一包与判定的跳过记录每分钟最多写一次 */
internal fun Engine.logTaskRemovalSkip(
    ctx: Context,
    pkg: String,
    verdict: EnginePolicy.TaskRemovalVerdict,
) {
    val now = SystemClock.elapsedRealtime()
    val key = "$pkg/${verdict.name}"
    val last = this.taskSkipLoggedAt[key] ?: -TASK_SKIP_LOG_MS
    if (now - last < TASK_SKIP_LOG_MS) return
    this.taskSkipLoggedAt[key] = now
    log(
        ctx,
        LogCat.DIAG,
        "$pkg -> task removed ignored（${EnginePolicy.taskRemovalSkipReason(verdict)}）"
    )
}

/** 2 秒后复查：若该包已不在前台且判定仍需处理，则按任务移除处理 */
internal fun Engine.scheduleTaskRecheck(ctx: Context, cfg: Config, pkg: String) {
    // Each new recheck invalidates any earlier pending one.
    this.taskRecheckToken++
    val token = this.taskRecheckToken
    this.handler.postDelayed({
        // Aborts if it was superseded or the package is the foreground again.
        if (token != this.taskRecheckToken || this.lastForeground == pkg) return@postDelayed
        // The verdict uses the cfg captured when scheduling (enabled rules and top-level targets),
        // while applyTaskRemoval gets a freshly loaded config.
        val verdict = EnginePolicy.taskRemovalVerdict(
            cfg.enabled,
            cfg.disconnectOnTaskRemoved,
            this.automationPaused,
            this.offAppForeground != null,
            this.wifiSuppressed,
            cfg.rules.any { it.enabled && pkg in it.targets } || cfg.targets.contains(pkg),
            pkg in this.aliveTargets,
        )
        if (verdict != EnginePolicy.TaskRemovalVerdict.HANDLE) {
            logTaskRemovalSkip(ctx, pkg, verdict)
            return@postDelayed
        }
        log(ctx, LogCat.DIAG, "$pkg -> task removed（复查确认已离开前台）")
        applyTaskRemoval(ctx, ConfigRepo.get(ctx), pkg)
    }, 2000L)
}

/** 延后关 VPN；期间 offToken 变化则取消 */
internal fun Engine.scheduleOff(ctx: Context?, reason: String, delayMs: Long = 500L) {
    // A null context schedules nothing and leaves offToken unchanged, so an earlier pending off
    // still fires.
    ctx ?: return
    this.offToken++
    val t = this.offToken
    this.handler.postDelayed({
        if (t != this.offToken) return@postDelayed
        // Config and Wi-Fi state are read when the runnable fires, not when it is scheduled.
        val config = ConfigRepo.get(ctx)
        val wifiON = config.enabled && isWifiOnActive(config)
        if (!EnginePolicy.shouldRunDelayedOff(
                t,
                this.offToken,
                this.aliveTargets.isNotEmpty(),
                wifiON,
            )
        ) return@postDelayed
        turnOff(reason)
    }, delayMs)
}

/** 延后 250ms 启动 VPN 服务，启动前按当前状态复核 */
internal fun Engine.scheduleDelayedServiceStart(ctx: Context, cfg: Config) {
    // With no VPN package nothing is stopped or scheduled.
    if (cfg.vpnPackage.isEmpty()) return
    val pkg = cfg.vpnPackage
    // This also holds when externalAttempts is 0.
    if (this.externalAttempts <= 1) { // 尝试次数不超过 1 时先停掉服务
        ExternalControl.stopVpnService(ctx, pkg)
    }
    this.startToken++
    val pending = this.startToken
    this.handler.postDelayed({
        // Every input to the start check is read when the runnable fires, 250 ms later.
        val config = ConfigRepo.get(ctx)
        val wifiON = config.enabled && isWifiOnActive(config)
        val hasVpn = hasVpnTransport(ctx)
        if (!EnginePolicy.shouldRunDelayedStart(
                pending,
                this.startToken,
                pkg,
                config.enabled,
                config.vpnPackage,
                this.offAppForeground != null,
                this.userOff,
                this.wifiSuppressed,
                isNetworkAllowed(config),
                this.aliveTargets.isNotEmpty(),
                wifiON,
                hasVpn,
                this.lastForeground == pkg || this.lastForegroundTarget == pkg,
            )
        ) {
            // When skipped, the pending external mode is cleared, and the log tells an already-up
            // tunnel apart from a state change.
            this.markPendingExternalMode(null)
            log(ctx, if (hasVpn) "delayed service start skipped: tunnel is already up"
            else "delayed service start cancelled (state changed)")
            return@postDelayed
        }
        // The mode is marked "service" before the start request is sent.
        this.markPendingExternalMode("service")
        ExternalControl.startVpnService(ctx, pkg)
    }, 250L)
}
