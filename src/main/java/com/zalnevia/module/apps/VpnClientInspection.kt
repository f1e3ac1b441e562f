/*
 * Result of inspecting one package as a VPN client; the optional capability flags default to
 * false.
 */
package com.zalnevia.module.apps

data class VpnClientInspection(
    val installed: Boolean,
    val enabled: Boolean,
    val hasVpnService: Boolean,
    val vpnServiceName: String? = null,
    val hasExternalStart: Boolean = false,
    val hasExternalStop: Boolean = false,
    val hasQuickTile: Boolean = false,
)
