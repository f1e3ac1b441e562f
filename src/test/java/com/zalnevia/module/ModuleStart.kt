package com.zalnevia.module

import android.provider.Settings
import com.zalnevia.module.system.ModuleLog
import de.robv.android.xposed.XposedBridge
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The module's start (README), not a test: the Xposed framework's part only. Loads the class named in
 * assets/xposed_init into the stand-in system_server, plays the events of the input file
 * (-Dmodule.input=PATH, default src/test/resources/module-start.txt) and prints the module log and
 * the Settings keys the engine wrote (the Xposed log first).
 */
@RunWith(RobolectricTestRunner::class)
class ModuleStart {
    @Test
    fun run() {
        val lines = File(System.getProperty("module.input", "src/test/resources/module-start.txt")).readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val config = lines.first { it.startsWith("config ") }.removePrefix("config ")
        val host = Host(Config.parse(config)!!.vpnPackage, config)
        host.load()
        for (line in lines) {
            val arg = line.substringAfter(' ', "")
            when (line.substringBefore(' ')) {
                "launch" -> host.launch(arg)
                "resume" -> host.resume(arg)
                "died" -> host.died(arg)
                "removed" -> host.removed(arg)
                "notify" -> host.notifyAlwaysOn()
                "wait" -> host.step(arg.toLong())
            }
            host.step(100)
        }
        println("== xposed log\n" + XposedBridge.LOG.joinToString("\n"))
        println("== module log\n" + ModuleLog.read(host.app))
        println("== settings written")
        for (key in KEYS) Settings.Secure.getString(host.app.contentResolver, key)?.let { println("$key=$it") }
    }

    private companion object {
        val KEYS = listOf(
            "always_on_vpn_app", "always_on_vpn_lockdown", "vpn_autoswitch_active", "vpn_autoswitch_original_app",
            "vpn_autoswitch_original_lockdown", "vpn_autoswitch_heartbeat", "vpn_autoswitch_module_version",
            "vpn_autoswitch_ssid", "vpn_autoswitch_config_mirror", "vpn_autoswitch_runtime", "vpn_autoswitch_timing",
            "vpn_autoswitch_last_failure", "vpn_autoswitch_status_notify", "vpn_autoswitch_external_pkgs",
        )
    }
}
