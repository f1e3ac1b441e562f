package com.zalnevia.module.system

import com.zalnevia.module.Config
import com.zalnevia.module.system.EnginePolicy.StopStep.ACTIVITY
import com.zalnevia.module.system.EnginePolicy.StopStep.BROADCAST
import com.zalnevia.module.system.EnginePolicy.StopStep.FORCE_STOP
import com.zalnevia.module.system.EnginePolicy.StopStep.TILE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the engine's jobs rest on. */
class PolicyTest {
    @Test
    fun enginePolicyDecisions() {
        // An app in both lists counts as close-on-open.
        assertEquals(EnginePolicy.ForegroundKind.OFF_TARGET, EnginePolicy.foregroundKind("a", setOf("a"), setOf("a")))
        assertEquals(EnginePolicy.ForegroundKind.IGNORE, EnginePolicy.foregroundKind("b", setOf("a"), emptySet()))
        // The close chain: broadcast first, force stop last; without a broadcast only force stop.
        assertEquals(listOf(BROADCAST, ACTIVITY, TILE, FORCE_STOP), EnginePolicy.stopOrder(true, true, true, true))
        assertEquals(listOf(FORCE_STOP), EnginePolicy.stopOrder(false, true, true, true))
        assertEquals(listOf(FORCE_STOP), EnginePolicy.stopOrder(true, true, true, true, forceStopOnly = true))
        assertEquals(emptyList<EnginePolicy.StopStep>(), EnginePolicy.stopOrder(false, false, false, false))
        // Force stop on close: only when enabled, and with targets alive only by override.
        assertFalse(EnginePolicy.allowForceStopOnClose(true, keepClientAlive = true))
        assertTrue(EnginePolicy.allowForceStopOnClose(true, keepClientAlive = true, forceStopImmediately = true))
        // Prewarm gate: the first blocking condition decides.
        assertEquals(EnginePolicy.PrewarmGate.WAIT_GUARD, EnginePolicy.prewarmGate(false, 10, 20, 30, true, true, 0, 1))
        assertEquals(EnginePolicy.PrewarmGate.SKIP_FORCE_STOP, EnginePolicy.prewarmGate(false, 40, 20, 30, false, false, 5, 10))
        assertEquals(EnginePolicy.PrewarmGate.GO, EnginePolicy.prewarmGate(false, 40, 20, 30, false, false, 10, 10))
        // A death seen within the grace window after the app came back is stale; outside it is not.
        assertTrue(EnginePolicy.isStaleProcessDeath("a", "a", 1_000, 4_000, 3_000))
        assertFalse(EnginePolicy.isStaleProcessDeath("a", "a", 1_000, 4_001, 3_000))
        assertFalse(EnginePolicy.isStaleProcessDeath("a", "a", 0, 100, 3_000))
        // Screen off: minutes clamped to 1..120.
        assertTrue(EnginePolicy.shouldDisconnectOnScreenOff(true, false, true, 60_000, 0))
        assertFalse(EnginePolicy.shouldDisconnectOnScreenOff(true, true, true, 60_000, 1))
        // Unknown process state keeps the VPN; a known dead target does not.
        assertTrue(EnginePolicy.shouldEnsureForProcessState(null))
        assertFalse(EnginePolicy.shouldEnsureForProcessState(false))
        assertTrue(EnginePolicy.isNetworkAllowed(0, false, false))
        assertFalse(EnginePolicy.isNetworkAllowed(2, true, false))
        assertEquals(900L, EnginePolicy.reconcileDelay(false, 7))
        assertEquals(5_000L, EnginePolicy.reconcileDelay(false, 8))
        assertEquals(60_000L, EnginePolicy.reapplyInterval(4, defaultMs = 4_000))
        assertEquals(4_000L, EnginePolicy.reapplyInterval(0, defaultMs = 4_000))
        assertTrue(EnginePolicy.tileToggleAllowed(100, 0, 8_000))
        assertFalse(EnginePolicy.tileToggleAllowed(5_000, 1_000, 8_000))
    }

    @Test
    fun configCachePolicy() {
        val now = 10L * 24 * 3_600_000
        assertFalse(ConfigCachePolicy.isFresh(0, now))
        assertTrue(ConfigCachePolicy.isFresh(now + 60_000, now))
        assertFalse(ConfigCachePolicy.isFresh(now + 60_001, now))
        assertFalse(ConfigCachePolicy.isFresh(1, now + ConfigCachePolicy.MAX_AGE_MS))
        assertFalse(ConfigCachePolicy.isUsable(Config()))
        assertTrue(ConfigCachePolicy.isUsable(Config(targets = setOf("a"))))
    }

    @Test
    fun clientStartGuard() {
        ClientStartGuard.suppress("c", 1_000, 6_000)
        assertFalse(ClientStartGuard.blocked("other", 2_000))
        assertTrue(ClientStartGuard.blocked("c", 6_999))
        assertFalse(ClientStartGuard.blocked("c", 7_000))
        // The block ended at its deadline and stays ended.
        assertFalse(ClientStartGuard.active(1_000))
        ClientStartGuard.suppress("c", 0, 6_000)
        ClientStartGuard.release()
        assertFalse(ClientStartGuard.blocked("c", 1))
    }

    @Test
    fun logPolicyAndSsidMask() {
        val lines = listOf("t  device: x", "a", "b", "c")
        assertEquals(listOf("t  device: x", "b", "c"), LogPolicy.tailWithHeader(lines, 2))
        assertEquals(listOf("t  device: x"), LogPolicy.tailWithHeader(lines, 0))
        val trimmed = mutableListOf("A", "B", "C", "D", "E")
        LogPolicy.trim(trimmed, 3)
        assertEquals(listOf("A", "D", "E"), trimmed)
        assertEquals("Ho***fi(8)", SsidMask.of("HomeWifi"))
        assertEquals("a***", SsidMask.of("abc"))
        assertEquals("**", SsidMask.of("ab"))
        assertEquals("HomeWifi", SsidMask.of("HomeWifi", reveal = true))
    }
}
