/*
 * Installed, enabled and VpnService facts are nullable; stopped and suspended default to false.
 */
package com.zalnevia.module.system

data class ClientFacts(
    val installed: Boolean?,
    val enabled: Boolean?,
    val hasVpnService: Boolean?,
    val stopped: Boolean = false,
    val suspended: Boolean = false,
)
