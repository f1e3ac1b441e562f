package com.zalnevia.module

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private val full = Config(
        enabled = false, targets = setOf("a.app", "b.app"), offTargets = setOf("c.app"), vpnPackage = "v.pn",
        lockdown = true, restoreOriginal = false, allowWifi = false, allowMobile = false, toastEnabled = false,
        forceStopVpn = false, disconnectOnTaskRemoved = false, disconnectOnAnyDismiss = false, allowVpnUi = true,
        offGuard = false, hideVpnNotification = false, glassBottomBar = false, swipePaging = false,
        pageAnimation = false, floatingBottomBar = false, hapticFeedback = false, darkMode = "dark",
        wifiOn = setOf("Home"), wifiOff = setOf("Cafe"), sortAppsByName = true, keepClientAlive = false,
        forceStopImmediately = true, screenOffMinutes = 25, disconnectOnScreenOff = true, externalToken = "t0k",
        wifiOnOnly = true, wifiOffResume = true, md3FloatingBottomBar = false, statusNotification = false,
        rules = listOf(VpnRule("g1", "Work", false, "v.pn", setOf("a.app"), setOf("Office"))),
    )

    @Test fun saveLoadRoundTripsEveryField() {
        Config.save(ctx, full)
        assertEquals(full, Config.load(ctx))
    }

    @Test fun parseRejectsBadJsonAndClampsMinutes() {
        assertNull(Config.parse("{not json"))
        assertNull(Config.parse(""))
        assertEquals(120, Config.parse("""{"screenOffMin":500,"darkMode":"purple"}""")!!.screenOffMinutes)
        assertEquals("system", Config.parse("""{"darkMode":"purple"}""")!!.darkMode)
    }

    @Test fun providerServesSavedConfigAsJson() {
        Config.save(ctx, full)
        Robolectric.setupContentProvider(ConfigProvider::class.java, ConfigProvider.AUTHORITY)
        val uri = Uri.parse("content://${BuildConfig.APPLICATION_ID}.config/config")
        ctx.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(full, Config.parse(it.getString(it.getColumnIndexOrThrow(ConfigProvider.COLUMN_JSON))))
        }
    }

    @Test fun ruleConflictsMoveEntriesToTheKeptSide() {
        val c = Config(targets = setOf("a", "b"), offTargets = setOf("b", "c"), wifiOn = setOf("W1"), wifiOff = setOf("W2"))
        val (on, movedOn) = RuleConflicts.keepOn(c, setOf("a", "c"))
        assertEquals(setOf("a", "c") to setOf("b"), on.targets to on.offTargets)
        assertEquals(1, movedOn)
        val (off, movedOff) = RuleConflicts.keepOff(c, setOf("a"))
        assertEquals(setOf("b") to setOf("a"), off.targets to off.offTargets)
        assertEquals(1, movedOff)
        val (wOn, n1) = RuleConflicts.keepWifiOn(c, setOf("W1", "W2"))
        assertEquals(setOf("W1", "W2") to emptySet<String>(), wOn.wifiOn to wOn.wifiOff)
        assertEquals(1, n1)
        val (wOff, n2) = RuleConflicts.keepWifiOff(c, setOf("W2"))
        assertEquals(setOf("W1") to 0, wOff.wifiOn to n2)
        val (norm, conflict) = RuleConflicts.normalize(c.copy(wifiOff = setOf("W1")))
        assertEquals(setOf("b") to setOf("W1"), conflict.apps to conflict.wifi)
        assertEquals(setOf("a") to emptySet<String>(), norm.targets to norm.wifiOn)
        assertEquals(setOf("b", "c"), norm.offTargets)
    }
}
