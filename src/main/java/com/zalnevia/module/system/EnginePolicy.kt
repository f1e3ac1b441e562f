/*
 * Pure decision helpers that turn the caller's snapshot of foreground apps, screen, network, VPN
 * state, counters and timestamps into a verdict, a gate, an ordered list of stop steps or a delay.
 * The object holds only constants, so callers own every timestamp, counter and token and must pass
 * each call's times in one consistent time base. Token and sequence comparisons let a caller drop
 * delayed work once its own counter has moved on. Several predicates are meant to be combined,
 * such as anotherTargetInForeground feeding shouldEndSessionOnLeave, or rewindForRetry producing a
 * timestamp that cooldownReady later judges.
 */
package com.zalnevia.module.system

object EnginePolicy {

    enum class ForegroundKind { OFF_TARGET, TARGET, IGNORE }

    fun foregroundKind(
        packageName: String,
        targets: Set<String>,
        offTargets: Set<String>
    ): ForegroundKind = when {
        // The off-target set is checked first, so a package listed in both sets is OFF_TARGET.
        packageName in offTargets -> ForegroundKind.OFF_TARGET
        packageName in targets -> ForegroundKind.TARGET
        else -> ForegroundKind.IGNORE
    }

    /**
     * The count limit is inclusive: with maxChecks 3, counts 0 through 3 still guard, giving four
     * checks.
     */
    fun shouldGuard(
        guardEnabled: Boolean,
        screenInteractive: Boolean,
        sameGuardCount: Int,
        maxChecks: Int,
        vpnConnected: Boolean
    ): Boolean = guardEnabled && !screenInteractive && vpnConnected && sameGuardCount <= maxChecks

    fun shouldHandOffToGuard(
        guardEnabled: Boolean,
        tookOwnership: Boolean,
        wasActive: Boolean,
        wasUserOff: Boolean
    ): Boolean = guardEnabled && !tookOwnership && wasActive && !wasUserOff

    /**
     * Reaching the cooldown exactly counts as ready: now 5000, last 3000, cooldown 2000 gives
     * true.
     */
    fun cooldownReady(nowMs: Long, lastMs: Long, cooldownMs: Long): Boolean =
        nowMs - lastMs >= cooldownMs

    /**
     * A disabled guard never holds anything back; only an enabled guard imposes the minimum
     * elapsed time.
     */
    fun guardMayAct(guardEnabled: Boolean, elapsedMs: Long, minElapsedMs: Long): Boolean =
        !guardEnabled || elapsedMs >= minElapsedMs

    fun shouldScheduleOffAfterDeath(guardEnabled: Boolean, aliveTargetCount: Int): Boolean =
        guardEnabled && aliveTargetCount == 0

    fun isStaleProcessDeath(
        pkg: String,
        lastForegroundTarget: String?,
        foregroundSeenAtMs: Long,
        nowElapsedMs: Long,
        graceMs: Long
    ): Boolean {
        // A missing or non-positive seen time never counts as stale, and a package other than the
        // last foreground target never does either.
        if (pkg != lastForegroundTarget || foregroundSeenAtMs <= 0L) return false
        // Example: seen at 10000, now 10500, grace 1000 gives age 500, which is stale.
        val age = nowElapsedMs - foregroundSeenAtMs
        // Both ends are inclusive; a negative age from a seen time later than now is not stale.
        return age in 0..graceMs
    }

    fun isStaleTaskRemoval(pkg: String, foreground: String?): Boolean =
        pkg == foreground

    fun shouldDisconnectOnScreenOff(
        autoScreenOff: Boolean,
        screenInteractive: Boolean,
        vpnConnected: Boolean,
        screenOffMs: Long,
        graceMinutes: Int
    ): Boolean {
        // Out-of-range minutes are clamped before use: 0 becomes 1 minute (60000 ms) and 500
        // becomes 120 minutes (7200000 ms).
        val graceMs = graceMinutes.coerceIn(1, 120) * 60_000L
        return autoScreenOff && !screenInteractive && vpnConnected && screenOffMs >= graceMs
    }

    fun shouldResumeAfterUserOff(freshOpen: Boolean): Boolean =
        freshOpen

    fun shouldClearLogsOnBoot(storedVersion: Int, currentVersion: Int): Boolean =
        storedVersion != currentVersion

    /**
     * A null (unknown) running state still ensures; only an explicit false skips.
     */
    fun shouldEnsureForProcessState(targetRunning: Boolean?): Boolean =
        targetRunning != false

    /**
     * A null foreground differs from both names, so it counts as a fresh open.
     */
    fun isFreshOpen(foreground: String?, packageName: String, vpnPackage: String): Boolean =
        foreground != packageName && foreground != vpnPackage

    fun shouldHandleTaskRemoval(
        enabled: Boolean,
        disconnectOnTaskRemoved: Boolean,
        paused: Boolean,
        offAppActive: Boolean,
        wifiSuppressed: Boolean,
        isTarget: Boolean,
        targetAlive: Boolean
    ): Boolean = enabled && disconnectOnTaskRemoved &&
        !paused && !offAppActive && !wifiSuppressed &&
        isTarget && targetAlive

    /**
     * A token that differs from the current one marks a superseded schedule, so the off is
     * dropped.
     */
    fun shouldRunDelayedOff(
        delayedToken: Int,
        currentToken: Int,
        targetAlive: Boolean,
        wifiOnActive: Boolean
    ): Boolean = delayedToken == currentToken && !targetAlive && !wifiOnActive

    /**
     * An empty current VPN package always rejects, even when the scheduled package is also empty;
     * the start also needs a live target or an active Wi-Fi-on state.
     */
    fun shouldRunDelayedStart(
        delayedToken: Int,
        currentToken: Int,
        scheduledVpnPackage: String,
        enabled: Boolean,
        currentVpnPackage: String,
        offAppActive: Boolean,
        userOff: Boolean,
        wifiSuppressed: Boolean,
        networkAllowed: Boolean,
        targetAlive: Boolean,
        wifiOnActive: Boolean
    ): Boolean = delayedToken == currentToken &&
        enabled && currentVpnPackage.isNotEmpty() &&
        currentVpnPackage == scheduledVpnPackage &&
        !offAppActive && !userOff && !wifiSuppressed && networkAllowed &&
        (targetAlive || wifiOnActive)

    /**
     * Each step grows the interval by 1.6 and caps it at 2400 ms, e.g. 1000 to 1600, then 2560
     * capped to 2400; a zero interval stays zero.
     */
    fun nextGuardInterval(currentIntervalMs: Long): Long =
        (currentIntervalMs * 1.6f).toLong().coerceAtMost(2400L)

    fun isCloseChainValid(
        expectedSeq: Int,
        currentCloseSeq: Int,
        expectedVpnPackage: String,
        currentVpnPackage: String,
        mayTouchVpn: Boolean
    ): Boolean = expectedSeq == currentCloseSeq && currentVpnPackage == expectedVpnPackage && mayTouchVpn

    enum class PrewarmGate {
        GO,
        WAIT_CHAIN,
        WAIT_GUARD,
        WAIT_TIME,
        SKIP_TRANSPORT,
        SKIP_ALIVE,
        SKIP_FORCE_STOP
    }

    // Checks are ordered: the first blocking condition decides the gate.
    fun prewarmGate(
        chainPending: Boolean,
        nowMs: Long,
        guardUntilMs: Long,
        earliestMs: Long,
        transportActive: Boolean,
        clientAlive: Boolean,
        sinceForceStopMs: Long,
        minSinceForceStopMs: Long
    ): PrewarmGate = when {
        // A pending chain wins over every other condition, even when the transport is already
        // active.
        chainPending -> PrewarmGate.WAIT_CHAIN
        nowMs < guardUntilMs -> PrewarmGate.WAIT_GUARD
        nowMs < earliestMs -> PrewarmGate.WAIT_TIME
        transportActive -> PrewarmGate.SKIP_TRANSPORT
        clientAlive -> PrewarmGate.SKIP_ALIVE
        sinceForceStopMs < minSinceForceStopMs -> PrewarmGate.SKIP_FORCE_STOP
        else -> PrewarmGate.GO
    }

    // Pure stop decision.
    enum class StopStep { BROADCAST, ACTIVITY, TILE, FORCE_STOP }

    fun stopOrder(
        canBroadcast: Boolean,
        viaActivity: Boolean,
        viaTile: Boolean,
        forceStop: Boolean,
        forceStopOnly: Boolean = false
    ): List<StopStep> {
        // forceStopOnly has no effect without forceStop and then falls through to the normal
        // order.
        if (forceStopOnly && forceStop) return listOf(StopStep.FORCE_STOP)
        // Without a broadcast, the activity and tile steps are dropped too, leaving at most a
        // force stop.
        if (!canBroadcast) {
            return if (forceStop) listOf(StopStep.FORCE_STOP) else emptyList()
        }
        val steps = mutableListOf(StopStep.BROADCAST)
        if (viaActivity) steps.add(StopStep.ACTIVITY)
        if (viaTile) steps.add(StopStep.TILE)
        if (forceStop) steps.add(StopStep.FORCE_STOP)
        return steps
    }

    /**
     * forceStopImmediately overrides keepClientAlive, but nothing passes while enabled is false.
     */
    fun allowForceStopOnClose(
        enabled: Boolean,
        keepClientAlive: Boolean,
        forceStopImmediately: Boolean = false
    ): Boolean = enabled && (forceStopImmediately || !keepClientAlive)

    fun anotherTargetInForeground(
        foreground: String?,
        leavingPackage: String,
        aliveTargets: Set<String>
    ): Boolean = foreground != null && foreground != leavingPackage && foreground in aliveTargets

    /**
     * Because && binds tighter than ||, having been in the foreground is enough on its own, while
     * the dismiss route also needs no other target in front; zero alive targets blocks both.
     */
    fun shouldEndSessionOnLeave(
        wasForeground: Boolean,
        aliveTargetCount: Int,
        disconnectOnAnyDismiss: Boolean = false,
        anotherTargetInForeground: Boolean = false
    ): Boolean = aliveTargetCount > 0 &&
        (wasForeground || disconnectOnAnyDismiss && !anotherTargetInForeground)

    /**
     * The window is half-open: with the default 3000, an age of 2999 is fresh and 3000 is not, and
     * a negative age is never fresh.
     */
    fun isFreshOff(
        offAgeMs: Long,
        windowMs: Long = 3000L
    ): Boolean = offAgeMs >= 0L && offAgeMs < windowMs

    /**
     * A flap needs a lifetime in [0, windowMs) and retries left: retries 2 of max 3 qualifies, 3
     * does not.
     */
    fun isStartupFlap(
        livedMs: Long,
        retries: Int,
        maxRetries: Int,
        windowMs: Long = 2000L
    ): Boolean = livedMs in 0 until windowMs && retries < maxRetries

    fun isNetworkAllowed(networkType: Int, allowWifi: Boolean, allowMobile: Boolean): Boolean =
            when (networkType) {
                // Type 1 follows allowWifi, type 2 follows allowMobile, and any other type is
                // allowed.
                1 -> allowWifi
                2 -> allowMobile
                else -> true
            }

    const val STARTUP_FLAP_MS = 2000L
    const val STABLE_CONNECTION_MS = 8000L
    const val TARGET_FLAP_MS = 6000L

    /**
     * Polling stays fast only while disconnected and under the tick limit: ticks 7 gives 900,
     * ticks 8 gives 5000, and connected always gives 5000.
     */
    fun reconcileDelay(
        connected: Boolean,
        connectingTicks: Int,
        maxConnectingTicks: Int = 8,
        fastMs: Long = 900L,
        slowMs: Long = 5000L
    ): Long = if (!connected && connectingTicks < maxConnectingTicks) fastMs else slowMs

    /**
     * Example: now 10000, cooldown 5000, retry 1000 gives 6000, so cooldownReady turns true at
     * 11000; minOf never moves the timestamp later.
     */
    fun rewindForRetry(nowMs: Long, lastApplyMs: Long, cooldownMs: Long, retryDelayMs: Long): Long =
        minOf(lastApplyMs, nowMs - cooldownMs + retryDelayMs)

    /**
     * Waiting applies only to a retry whose client is alive and whose start lies in [0,
     * maxWaitMs).
     */
    fun waitForClientInit(
        retrying: Boolean,
        sinceStartMs: Long,
        clientAlive: Boolean,
        maxWaitMs: Long
    ): Boolean = retrying && clientAlive && sinceStartMs in 0 until maxWaitMs

    fun broadcastWaitMs(serviceMode: Boolean): Long = if (serviceMode) 700L else 1200L

    /**
     * A count of zero or less uses defaultMs (12000 by default), counts 1 to 3 use 12000, and 4 or
     * more use 60000.
     */
    fun reapplyInterval(
        count: Int,
        stableCount: Int = 4,
        responsiveMs: Long = 12_000L,
        stableMs: Long = 60_000L,
        defaultMs: Long = responsiveMs
    ): Long = when {
        count <= 0 -> defaultMs
        count >= stableCount -> stableMs
        else -> responsiveMs
    }

    /**
     * A last time of 0 is read as no earlier toggle, so the first toggle always passes.
     */
    fun tileToggleAllowed(nowMs: Long, lastTileMs: Long, minIntervalMs: Long): Boolean =
        lastTileMs == 0L || nowMs - lastTileMs >= minIntervalMs
}
