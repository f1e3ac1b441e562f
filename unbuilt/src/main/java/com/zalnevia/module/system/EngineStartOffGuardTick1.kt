/*
 * Runs as a repeating handler task that guards a VPN close for 8 seconds from its first active
 * tick. While the VPN stays down, it reschedules at intervals from EnginePolicy.nextGuardInterval.
 * If the VPN reappears, it starts a new close chain while EnginePolicy.shouldGuard allows it (with
 * 2 as the limit), and otherwise disarms. The Ref holders keep the window start, chain generation,
 * interval and attempt count across runs of the same instance.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock
import com.zalnevia.module.Config
import kotlin.jvm.internal.Ref

internal class EngineStartOffGuardTick1(
    private val token: Int,
    private val windowStart: Ref.LongRef,
    private val ctx: Context,
    private val req: Engine.GuardRequest,
    private val chainGen: Ref.IntRef,
    private val interval: Ref.LongRef,
    private val attempts: Ref.IntRef,
    private val cfg: Config,
) : Runnable {
        override fun run() {
            // A newer guard has changed Engine.offGuardToken, so this instance stops without
            // rescheduling.
            if (token != Engine.offGuardToken) return
            val now = SystemClock.elapsedRealtime()
            // When guardMayAct refuses, given closeChainRunning, the chain's elapsed time and a 15
            // s limit, the tick retries in 500 ms and the window does not start.
            if (!EnginePolicy.guardMayAct(Engine.closeChainRunning, now - Engine.closeChainStartedAt, 15_000L)) {
                Engine.handler.postDelayed(this, 500L)
                return
            }
            // The window starts on the first tick allowed to act, not when the task was built.
            if (windowStart.element == 0L) windowStart.element = now
            // Guard window over: disarm and let prewarm decide what follows.
            if (now - windowStart.element >= 8_000L) {
                Engine.guardUntil = 0L
                Engine.maybePrewarm(ctx)
                return
            }
            if (!Engine.closeChainValid(ctx, req.vpnPackage, chainGen.element)) return
            if (!Engine.hasVpnTransport(ctx, true)) {                   // healthy: close held
                interval.element = EnginePolicy.nextGuardInterval(interval.element)
                Engine.handler.postDelayed(this, interval.element)
                return
            }
            // VPN is back: re-close a bounded number of times.
            attempts.element = attempts.element + 1
            if (EnginePolicy.shouldGuard(cfg.offGuard, false, attempts.element, 2, true)) {
                Engine.log(ctx, "guard: vpn came back -> re-off (${attempts.element}/2)")
                // Bumping offGeneration makes closeChainValid fail for the old chain, and chainGen
                // carries the new generation to verifyOff and to later ticks.
                val myGen = ++Engine.offGeneration       // new gen -> invalidates the old close chain
                chainGen.element = myGen
                Engine.closeChainRunning = true
                Engine.closeChainGen = myGen
                Engine.closeChainStartedAt = now
                Engine.pendingGuard = null
                val doForceStop = Engine.chainForceStopAllowed && EnginePolicy.allowForceStopOnClose(
                    cfg.forceStopVpn, cfg.keepClientAlive, cfg.forceStopImmediately)
                Engine.verifyOff(ctx, req.vpnPackage, chainGen.element, doForceStop)
                interval.element = 3_500L
                Engine.handler.postDelayed(this, interval.element)
            } else {
                // Give up: the client keeps bringing the VPN back on its own.
                Engine.log(ctx, "guard: 客户端已 ${attempts.element} 次重新拉起 VPN，停止抑制，请检查客户端的「自动连接」设置")
                Engine.guardUntil = 0L
                if (Engine.pendingPrewarm != null) {                     // client reconnects on its own — prewarming another is noise
                    Engine.pendingPrewarm = null
                    Engine.log(ctx, "prewarm cancelled: 客户端会自己重连，本轮不预热")
                }
            }
        }
    }
