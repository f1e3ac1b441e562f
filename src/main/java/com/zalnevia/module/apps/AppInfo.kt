package com.zalnevia.module.apps

/**
 * One launchable app as AppsRepository lists it; likelyVpn marks a package that declares a
 * VpnService.
 */
data class AppInfo(
    val packageName: String,
    val label: String,
    val likelyVpn: Boolean = false,
    val launchActivity: String? = null,
    val isSystem: Boolean = false,
)
