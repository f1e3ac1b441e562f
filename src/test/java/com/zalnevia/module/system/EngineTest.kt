package com.zalnevia.module.system

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.PowerManager
import android.provider.Settings
import com.zalnevia.module.BANK
import com.zalnevia.module.BuildConfig
import com.zalnevia.module.CLIENT
import com.zalnevia.module.ConfigProvider
import com.zalnevia.module.Host
import com.zalnevia.module.config
import com.zalnevia.module.resetModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/** The engine's jobs, driven through the loaded module, its receivers and the device's networks. */
@RunWith(RobolectricTestRunner::class)
class EngineTest {
    private lateinit var host: Host

    private val alwaysOn get() = host.setting("always_on_vpn_app")

    private fun start(extra: String = "", before: () -> Unit = {}) {
        resetModule()
        host = Host(CLIENT, config(extra))
        before()
        host.load()
    }

    private fun action(name: String) = "com.zalnevia.module.action.$name"

    @Test
    fun e1_bootWritesHeartbeatAndModuleVersion() {
        start()
        assertNotNull(host.setting(Engine.HEARTBEAT_KEY))
        assertEquals("${BuildConfig.VERSION_CODE}", host.setting(Engine.MODULE_VERSION_KEY))
    }

    @Test
    fun e2e3_configFromProviderIsMirroredAndUsedWhenProviderFails() {
        start()
        val mirror = JSONObject(host.setting(ConfigCachePolicy.MIRROR_KEY)!!)
        assertEquals(CLIENT, mirror.getJSONObject("config").getString("vpn"))
        ShadowContentResolver.registerProviderInternal(ConfigProvider.AUTHORITY, null)
        ConfigRepo.reset()
        host.resume(BANK)
        host.step(500)
        assertEquals("mirror", ConfigRepo.lastSource())
        assertEquals(CLIENT, alwaysOn)
    }

    @Test
    fun e5_ensureVpnEnablesAlwaysOnAndStashesOriginal() {
        start { Settings.Secure.putString(host.app.contentResolver, "always_on_vpn_app", "com.other.vpn") }
        host.resume(BANK)
        host.step(500)
        assertEquals(CLIENT, alwaysOn)
        assertEquals("com.other.vpn", host.setting("vpn_autoswitch_original_app"))
        assertEquals("1", host.setting("vpn_autoswitch_active"))
    }

    @Test
    fun e8_ssidInWifiOnTurnsOn() {
        start(""","wifiOn":["Home"]""")
        host.wifi("Home")
        assertEquals(CLIENT, alwaysOn)
    }

    @Test
    fun e8_ssidInWifiOffTurnsOff() {
        start(""","wifiOff":["Cafe"]""")
        host.mobile()
        host.resume(BANK)
        host.step(2_000)
        host.wifi("Cafe")
        assertNull(alwaysOn)
        assertTrue(host.log().contains("vpn OFF (wifi off: Cafe)"))
    }

    @Test
    fun e8_disallowedTransportTurnsOff() {
        start(""","allowWifi":false""")
        host.mobile()
        host.resume(BANK)
        host.step(2_000)
        host.wifi("Lobby")
        assertNull(alwaysOn)
        assertTrue(host.log().contains("vpn OFF (network type disabled)"))
    }

    @Test
    fun wifiOnOnlyAndWifiOffResume() {
        start(""","wifiOn":["Home"],"wifiOff":["Cafe"],"wifiOnOnly":true,"wifiOffResume":true""")
        host.wifi("Home")
        host.step(2_000)
        host.mobile()
        assertNull(alwaysOn)
        assertTrue(host.log().contains("left wifi-on network -> turn off"))
        host.step(2_000)
        host.wifi("Cafe")
        host.mobile()
        assertEquals(CLIENT, alwaysOn)
        assertTrue(host.log().contains("left wifi-off network -> turn on"))
    }

    @Test
    fun e9_screenOffTurnsOffAfterTheMinutes() {
        start(""","screenOff":true,"screenOffMin":1""")
        host.resume(BANK)
        host.step(3_000)
        shadowOf(host.system.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        host.command(Intent.ACTION_SCREEN_OFF)
        host.step(50_000)
        assertEquals(CLIENT, alwaysOn)
        host.step(11_000)
        assertNull(alwaysOn)
    }

    @Test
    fun e11_togglePausePausesAndResumes() {
        start()
        host.command(action("TOGGLE_PAUSE"))
        assertEquals("1", host.setting("vpn_autoswitch_paused"))
        host.resume(BANK)
        host.step(500)
        assertNull(alwaysOn)
        host.command(action("TOGGLE_PAUSE"))
        host.resume(BANK)
        host.step(500)
        assertEquals(CLIENT, alwaysOn)
    }

    @Test
    fun e12_testClientWritesClientTestStatus() {
        start()
        host.command(action("TEST_CLIENT"), "client_package" to CLIENT, "client_mode" to "service")
        val status = JSONObject(host.setting(RuntimeDiagnostics.CLIENT_TEST_KEY)!!)
        assertEquals(CLIENT, status.getString("vpnPackage"))
        assertEquals("service", status.getString("mode"))
        assertEquals("running", status.getString("status"))
    }

    @Test
    fun e13_forgetClientForgetsTheMode() {
        start { Settings.Secure.putString(host.app.contentResolver, "vpn_autoswitch_external_pkgs", "$CLIENT|service") }
        host.command(action("FORGET_CLIENT"), "client_package" to CLIENT)
        assertNull(ExternalControl.modeOfFresh(host.app, CLIENT))
        assertEquals("", host.setting("vpn_autoswitch_external_pkgs"))
    }

    @Test
    fun e14_clearLogEmptiesTheLog() {
        start()
        assertTrue(host.log().isNotEmpty())
        host.command(Engine.ACTION_CLEAR_LOG)
        assertEquals("", host.log())
        assertEquals("", host.setting(ModuleLog.KEY))
    }

    @Test
    fun externalOnAndOff() {
        start()
        host.command(action("EXTERNAL_ON"))
        assertEquals(CLIENT, alwaysOn)
        host.resume(BANK)
        host.step(500)
        host.command(action("EXTERNAL_OFF"))
        assertNull(alwaysOn)
        assertTrue(host.log().contains("vpn OFF (external command)"))
        // The off holds while the target lives: the client drops its tunnel, a network change follows.
        host.app.sendBroadcast(Intent("$CLIENT.intent.action.CLASH_REQUEST_STOP"))
        host.step(500)
        host.mobile()
        host.step(5_000)
        assertNull(alwaysOn)
    }

    @Test
    fun commandWithoutRebootPermissionIsIgnored() {
        start()
        shadowOf(host.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.other"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.other"; dataDir = host.app.dataDir.path }
        })
        host.app.createPackageContext("com.example.other", 0).sendBroadcast(Intent(action("EXTERNAL_ON")).setPackage("android"))
        host.step(500)
        assertNull(alwaysOn)
        assertFalse(host.log().contains("external command"))
    }
}
