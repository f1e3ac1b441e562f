/*
 * Runs a start test for the selected VPN client. testClient validates the request, clears probe
 * state and hands off to the client through an activity or its VpnService. pollClientTest then
 * checks for a VPN transport every 500 ms. clientTestToken ties each poll chain to one test, so a
 * new test silently ends an older chain. clientTestUpAt records when the tunnel appeared. A tunnel
 * that keeps holding gets its mode remembered and possibly pinned, and forgetClientMode undoes
 * both.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock

internal fun Engine.testClient(ctx: Context, pkg: String, mode: String) {
    // The token is bumped before any check, so even a rejected call stops a poll chain left from
    // an earlier test.
    clientTestToken++
    val testToken = clientTestToken
    clientTestUpAt = 0L
    val cfg = ConfigRepo.get(ctx)
    if (pkg.isEmpty()) {
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", "没有选择 VPN 客户端")
        return
    }
    if (cfg.vpnPackage != pkg) {
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", "VPN 客户端已变化，请重新打开适配向导")
        return
    }
    if (mode != "activity" && mode != "service") {
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", "未知的测试方式")
        return
    }
    // The poll only looks for any VPN transport, so an existing connection would be mistaken for
    // the client's tunnel.
    if (hasVpnTransport(ctx)) {
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", "当前已有 VPN 连接，请先断开后再测试")
        return
    }
    RuntimeDiagnostics.publishClientTest(
        ctx,
        pkg,
        mode,
        "running",
        if (mode == "activity") "正在请求客户端外部控制…" else "正在启动 VpnService…",
    )
    ExternalControl.resetProbe(pkg)
    ExternalControl.clearSilentFails(ctx, pkg)
    log(ctx, LogCat.START, "client test start: $pkg / $mode")

    markPendingExternalMode(null)
    val handoff = if (mode == "activity") {
        ExternalControl.startMode(ctx, pkg)
    } else {
        // Both paths yield a mode string or null, so they share the null check below. The returned
        // string, not the requested mode, is what polling remembers and pins.
        if (ExternalControl.startVpnService(ctx, pkg)) "service" else null
    }
    if (handoff == null) {
        val reason = if (mode == "activity") "客户端没有可用的外部控制入口" else "无法启动客户端的 VpnService"
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", reason)
        log(ctx, LogCat.START, "client test failed to start: $reason")
        return
    }
    pollClientTest(ctx, pkg, handoff, testToken, 0)
}

internal fun Engine.pollClientTest(ctx: Context, pkg: String, mode: String, testToken: Int, attempt: Int) {
    if (testToken != clientTestToken) return
    val now = SystemClock.elapsedRealtime()
    // A drop resets the up time, so success needs one continuous stretch. The first sighting only
    // starts the clock, and later polls ask clientTestStillHolding.
    if (!hasVpnTransport(ctx)) {
        if (clientTestUpAt != 0L) {
            log(ctx, LogCat.START, "client test: tunnel lasted ${now - clientTestUpAt}ms then dropped, keep probing")
            clientTestUpAt = 0L
        }
    } else if (clientTestUpAt == 0L) {
        clientTestUpAt = now
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "running", "已连上，正在确认连接能保持…")
    } else if (EnginePolicy.clientTestStillHolding(clientTestUpAt, now)) {
        ExternalControl.remember(ctx, pkg, mode)

        // 外部控制方式或客户端没有外部启动入口时才固定该方式
        val pinned = mode == "activity" || !ExternalControl.hasExternalStart(ctx, pkg)
        if (pinned) ExternalControl.pin(ctx, pkg, mode)
        markPendingExternalMode(null)
        val scope = if (pinned) "pinned" else "remembered only"
        val message = when {
            !pinned -> "VpnService 启动成功，已记住；该客户端有外部控制入口，服务方式不固定"
            mode == "activity" -> "外部控制成功，已固定该方式"
            else -> "VpnService 启动成功，已固定该方式"
        }
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "success", message)
        log(ctx, LogCat.START, "client test success: $pkg / $mode ($scope)")
        return
    }
    // attempt starts at 0 and each retry waits 500 ms, so 40 attempts give the 20 seconds in the
    // message.
    if (attempt >= 40) {
        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", "20 秒内没有检测到能保持的 VPN 连接")
        log(ctx, LogCat.START, "client test timeout: $pkg / $mode")
        return
    }
    handler.postDelayed({ pollClientTest(ctx, pkg, mode, testToken, attempt + 1) }, 500)
}

internal fun Engine.forgetClientMode(ctx: Context, pkg: String) {
    if (pkg.isEmpty()) return
    ExternalControl.forget(ctx, pkg)
    ExternalControl.unpin(ctx, pkg)
    // The prewarm-unsupported mark is cleared only when it names this package.
    if (ModuleState.prewarmUnsupported(ctx) == pkg) {
        ModuleState.setPrewarmUnsupported(ctx, null)
    }
    RuntimeDiagnostics.publishClientTest(ctx, pkg, "", "idle", "已清除记住的启动方式")
    log(ctx, LogCat.START, "client mode forgotten: $pkg")
}
