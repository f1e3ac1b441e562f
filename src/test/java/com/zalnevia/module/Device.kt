package com.zalnevia.module

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.Shadows.shadowOf

/** The device's part: installs a launchable app, with a VpnService when [vpnService] names one. */
fun installApp(ctx: Context, pkg: String, label: String, vpnService: String? = null) {
    val pm = shadowOf(ctx.packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; enabled = true }
    })
    val main = ComponentName(pkg, "$pkg.Main")
    pm.addActivityIfNotPresent(main).nonLocalizedLabel = label
    pm.addIntentFilterForActivity(main, IntentFilter("android.intent.action.MAIN").apply { addCategory("android.intent.category.LAUNCHER") })
    if (vpnService != null) {
        val service = ComponentName(pkg, vpnService)
        pm.addServiceIfNotPresent(service).permission = "android.permission.BIND_VPN_SERVICE"
        pm.addIntentFilterForService(service, IntentFilter("android.net.VpnService"))
    }
}
