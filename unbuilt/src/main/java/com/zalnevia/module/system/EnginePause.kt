/*
 * Keeps the automation pause flag in the system secure settings and switches the engine between
 * paused and running. readPaused reads the stored flag. togglePause writes the opposite of the
 * in-memory automationPaused flag, and changes memory only after that write succeeds, so the two
 * never disagree. Pausing cancels queued switch jobs and clears the target state. Resuming re-runs
 * one evaluation and may turn off an automatically started VPN, then the new state is published.
 */
package com.zalnevia.module.system

import android.content.Context
import android.provider.Settings

/**
 * Only a stored value of 1 counts as paused; a missing key or any exception while reading gives
 * false, so the engine treats it as running.
 */
internal fun Engine.readPaused(ctx: Context): Boolean =
    runCatching {
        Settings.Secure.getInt(ctx.contentResolver, "vpn_autoswitch_paused", 0) == 1
    }.getOrDefault(false)

/**
 * 切换自动联动的暂停状态：写入系统设置，暂停时作废待执行的开关任务，恢复时补一次评估。
 */
internal fun Engine.togglePause(ctx: Context) {
    // 状态写入 Settings.Secure，其他进程也能读到
    val wasPaused = automationPaused
    // If putInt throws, for example because the process may not write secure settings, this yields
    // false and the early return leaves automationPaused and all engine state untouched.
    val ok = runCatching {
        Settings.Secure.putInt(ctx.contentResolver, "vpn_autoswitch_paused", if (wasPaused) 0 else 1)
    }.getOrDefault(false)

    if (!ok) {
        log(ctx, LogCat.DIAG, "toggle pause failed: settings write rejected")
        return
    }
    automationPaused = !wasPaused
    if (!wasPaused) {
        // 刚暂停：作废已排队的延时开关任务，清空目标记录并停止看门狗
        offToken++
        startToken++
        aliveTargets.clear()
        offAppForeground = null
        stopWatchdog()
        log(ctx, LogCat.DIAG, "automation paused by tile")
    } else {
        log(ctx, LogCat.DIAG, "automation resumed by tile")
        val cfg = ConfigRepo.get(ctx)
        // 最后前台应用仍存活且不是 VPN 客户端时按它补一次前台评估，否则按网络变化重新评估
        val fg = lastForeground
        val fgHandledReopen = fg != null
            && fg != cfg.vpnPackage
            && isProcessAlive(ctx, fg)
        // The resume branch runs exactly one of the foreground or network evaluations before the
        // turn-off check, so that check sees the aliveTargets those evaluations rebuilt.
        if (fgHandledReopen) handleForeground(fg) else handleNetworkChanged()
        // 自动会话开启的 VPN 在没有目标、也没有可用的空闲触发时关闭
        if (cfg.enabled && cfg.vpnPackage.isNotEmpty() &&
            aliveTargets.isEmpty() && autoSession &&
            (!hasIdleTrigger(cfg) || !isNetworkAllowed(cfg))) {
            turnOff("automation resumed without target")
        }
    }
    // Runs after both pause and resume, but not after a failed write, which returns before this
    // point.
    publishRuntime(ctx)
}
