/*
 * Routes app lifecycle events onto the Engine's handler thread: foreground, process death, task
 * removal and launch. The on* entry points post each event to the handler. Before boot, the
 * dispatch* functions buffer events in pendingEvents, and replayPendingEvents later drains them in
 * order. After boot, events are handled at once and runtime state is published. Launch events run
 * prewarm instead.
 */
package com.zalnevia.module.system

import android.os.SystemClock

/*
 * Package-event, prewarm, and pending-event dispatch.
 */
internal fun Engine.dispatchForeground(packageName: String) {
    // Until booted, the event is only queued, and nothing is handled or published until replay.
    if (!booted) {
        enqueue(Engine.PendingEvent.Foreground(packageName))
        return
    }
    handleForeground(packageName)
    publishRuntime(context())
}

internal fun Engine.dispatchProcessDied(
    packageName: String,
    detail: String? = null,
) {
    if (!booted) {
        enqueue(Engine.PendingEvent.Died(packageName, detail))
        return
    }
    handleProcessDied(packageName, detail)
    publishRuntime(context())
}

internal fun Engine.dispatchTaskRemoved(packageName: String) {
    if (!booted) {
        enqueue(Engine.PendingEvent.TaskRemoved(packageName))
        return
    }
    handleTaskRemoved(packageName)
    publishRuntime(context())
}

internal fun Engine.enqueue(event: Engine.PendingEvent) {
    // 队列最多保留 64 个事件，满时丢弃最早的
    if (pendingEvents.size >= 64) pendingEvents.removeFirst()
    pendingEvents.addLast(event)
}

internal fun Engine.onAppLaunching(packageName: String) {
    if (packageName.isEmpty()) return
    handler.post {
        // A launch of the configured VPN client releases ClientStartGuard, and prewarm then
        // returns early for that same package.
        if (packageName == ConfigRepo.get(context()).vpnPackage) ClientStartGuard.release()
        prewarm(packageName)
    }
}

internal fun Engine.onForeground(packageName: String) {
    handler.post { dispatchForeground(packageName) }
}

internal fun Engine.onProcessDied(packageName: String, detail: String? = null) {
    handler.post { dispatchProcessDied(packageName, detail) }
}

internal fun Engine.onTaskRemoved(packageName: String) {
    handler.post { dispatchTaskRemoved(packageName) }
}

internal fun Engine.prewarm(pkg: String) {
    val ctx = context() ?: return
    // 配置未就绪时不预热，只记录配置缺失。
    val config0 = ConfigRepo.getOrNull(ctx) ?: run {
        noteConfigMissing(ctx, pkg)
        return
    }
    // The first enabled rule that lists pkg wins, and forClient swaps in that rule's client.
    val rule = config0.rules.firstOrNull { it.enabled && pkg in it.targets }
    // 既不在启用规则中、也不在全局目标中的应用不预热。
    if (rule == null && pkg !in config0.targets) return
    val config = if (rule != null) config0.forClient(rule.vpnPackage, rule.id) else config0
    if (!config.enabled || !config.hasAnyClient()) return
    // VPN 客户端自身启动不触发预热。
    if (pkg == config.vpnPackage) return
    // 本应用自身不触发预热。
    if (pkg == "io.github.example.zalnevia") return
    // Both refreshes run before the gate checks, even for launches those checks then reject.
    probeNetwork(ctx)
    refreshWifiSuppression(ctx, config0)
    // With no userOffRule, userOff blocks every app; otherwise it blocks only when the stored id
    // equals the matched rule's id, or the empty string if no rule matched.
    val offMatchesRule = userOffRule?.equals(rule?.id.orEmpty()) ?: true
    if (automationPaused || userOff && offMatchesRule || wifiSuppressed || offAppForeground != null || screenOffActive) return
    // 预热前须通过网络门禁。
    if (!isNetworkAllowed(config, pkg)) return
    // 已有 VPN 传输时无需预热。
    if (hasVpnTransport(ctx)) return
    val elapsed = SystemClock.elapsedRealtime()
    // 同一应用 1.2 秒内不重复预热。
    if (pkg == lastPrewarmPkg && elapsed - lastPrewarmAt < 1200L) return
    lastPrewarmPkg = pkg
    lastPrewarmAt = elapsed
    log(ctx, LogCat.DIAG, "$pkg launching -> prewarm")
    ensureVpn(ctx, config, pkg, rule)
    startWatchdog()
}

/**
 * Replay publishes no runtime state per event, and events dropped at the 64-event cap are never
 * replayed.
 */
internal fun Engine.replayPendingEvents() {
    while (pendingEvents.isNotEmpty()) {
        when (val event = pendingEvents.removeFirst()) {
            is Engine.PendingEvent.Foreground -> handleForeground(event.packageName)
            is Engine.PendingEvent.Died -> handleProcessDied(event.packageName, event.detail)
            is Engine.PendingEvent.TaskRemoved -> handleTaskRemoved(event.packageName)
        }
    }
}
