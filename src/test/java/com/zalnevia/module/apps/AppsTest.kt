package com.zalnevia.module.apps

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalnevia.module.LauncherIcon
import com.zalnevia.module.installApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppsTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun install(pkg: String, label: String, vpnService: String? = null) = installApp(ctx, pkg, label, vpnService)

    @Test fun listsLaunchableAppsAndInspectsTheVpnClient() {
        install("com.example.zeta", "Zeta")
        install("com.example.alpha", "Alpha")
        install("com.example.tunnel", "Mole", vpnService = "com.example.tunnel.TunService")
        val apps = AppsRepository.loadLaunchable(ctx).filter { it.packageName.startsWith("com.example.") }
        assertEquals(listOf("Alpha", "Mole", "Zeta"), apps.map { it.label })
        assertEquals(listOf("com.example.tunnel"), apps.filter { it.likelyVpn }.map { it.packageName })

        val vpn = AppsRepository.inspectVpn(ctx, "com.example.tunnel")!!
        assertTrue(vpn.hasVpnService)
        assertEquals("com.example.tunnel.TunService", vpn.vpnServiceName)
        AppsRepository.invalidateInspection()
        assertFalse(AppsRepository.inspectVpn(ctx, "com.example.alpha")!!.hasVpnService)
        assertNull(AppsRepository.inspectVpn(ctx, "com.example.missing"))
    }

    @Test fun launcherIconHidesAndShows() {
        assertFalse(LauncherIcon.isHidden(ctx))
        assertTrue(LauncherIcon.setHidden(ctx, true))
        assertTrue(LauncherIcon.isHidden(ctx))
        LauncherIcon.setHidden(ctx, false)
        assertFalse(LauncherIcon.isHidden(ctx))
    }
}
