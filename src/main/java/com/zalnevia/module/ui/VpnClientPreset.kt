package com.zalnevia.module.ui

/** A well-known VPN client: its display [name] and its Android [packageName]. */
data class VpnClientPreset(val name: String, val packageName: String)
