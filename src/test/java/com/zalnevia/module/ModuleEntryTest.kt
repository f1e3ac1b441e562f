package com.zalnevia.module

import android.content.ComponentName
import android.content.Intent
import de.robv.android.xposed.XposedBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

const val CLIENT = "com.example.tunnel"
const val BANK = "com.example.bank"
const val GAME = "com.example.game"

fun config(extra: String = "") =
    """{"enabled":true,"vpn":"$CLIENT","targets":["$BANK"],"offTargets":["$GAME"]$extra}"""

/** The hooks as ModuleEntry installs them in the stand-in system_server, driving the engine. */
@RunWith(RobolectricTestRunner::class)
class ModuleEntryTest {
    private lateinit var host: Host

    private val alwaysOn get() = host.setting("always_on_vpn_app")

    @Before
    fun load() {
        resetModule()
        host = Host(CLIENT, config(""","forceStop":true,"keepAlive":false"""))
        host.load()
    }

    private fun connect() {
        host.resume(BANK)
        host.step(4_000)
        assertTrue(host.tunnelUp)
    }

    @Test
    fun h0_loadLogsHookCounts() {
        assertTrue(XposedBridge.LOG.contains(
            "[ZalneVia] hooks: startActivity=3, activityResumed=1, setState=1, death=2, taskRemoved=2, notif=1, blockClientStart=3",
        ))
    }

    @Test
    fun h1_launchOfTargetSetsAlwaysOnToClient() {
        host.launch(BANK)
        host.step(200)
        assertEquals(CLIENT, alwaysOn)
        assertTrue(host.log().contains("$BANK launching -> prewarm"))
    }

    @Test
    fun h2h3_foregroundOfTargetTurnsOnOfCloseOnOpenAppTurnsOff() {
        connect()
        assertEquals(CLIENT, alwaysOn)
        host.resume(GAME)
        host.step(3_000)
        assertNull(alwaysOn)
        assertTrue(host.log().contains("vpn OFF (opened $GAME)"))
        assertTrue(!host.tunnelUp)
    }

    @Test
    fun h4_lastTargetDiedTurnsOffAfterDelay() {
        connect()
        host.died(BANK)
        assertEquals(CLIENT, alwaysOn)
        host.step(2_000)
        assertNull(alwaysOn)
        assertTrue(host.log().contains("$BANK -> process died (appDiedLocked"))
    }

    @Test
    fun h5_taskRemovedTurnsOff() {
        connect()
        host.resume("com.android.launcher3")
        host.removed(BANK)
        host.step(1_000)
        assertTrue(host.log().contains("$BANK -> task removed"))
        assertNull(alwaysOn)
    }

    @Test
    fun h7_alwaysOnVpnNotificationDroppedOnlyWhenHidden() {
        @Suppress("UNCHECKED_CAST")
        val posted = host.get(host.nms, "mNotificationList") as List<Any>
        host.notifyAlwaysOn()
        assertEquals(0, posted.size)
        host.setConfig(config(""","hideVpnNotif":false"""))
        host.step(3_500)
        host.notifyAlwaysOn()
        assertEquals(1, posted.size)
    }

    /** E6 and H6: the close chain in EnginePolicy's order, then the client's starts blocked for 6 s. */
    @Test
    fun e6h6_turnOffRestoresOriginalWalksCloseChainAndBlocksClientStarts() {
        android.provider.Settings.Secure.putString(host.app.contentResolver, "always_on_vpn_app", "com.other.vpn")
        host.stubborn = true
        connect()
        host.resume("com.android.launcher3")
        host.died(BANK)
        host.step(5_500)
        assertEquals("com.other.vpn", alwaysOn)
        val log = host.log()
        val steps = listOf("verify: steps=broadcast>force_stop", "verify: 先停客户端 VpnService",
            "verify: vpn still up -> force stop $CLIENT (1/3)", "verify: disconnected after force stop")
        val at = steps.map { log.indexOf(it) }
        assertTrue(at.toString(), at.first() >= 0 && at == at.sorted())
        assertTrue(!host.tunnelUp)
        val start = Intent().setComponent(ComponentName(CLIENT, "$CLIENT.TunService"))
        assertNull(host.call(host.services, "startServiceLocked", start, 10_001))
        host.step(6_000)
        assertEquals(start.component, host.call(host.services, "startServiceLocked", start, 10_001))
    }
}
