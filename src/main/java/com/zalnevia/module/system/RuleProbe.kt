/*
 * Snapshot of connection and foreground inputs that rules are evaluated against.
 */
package com.zalnevia.module.system

data class RuleProbe(
    val ssid: String?,
    val isWifi: Boolean,
    val aliveTargets: Set<String>,
    val foreground: String? = null,
    val bssid: String? = null,
)
