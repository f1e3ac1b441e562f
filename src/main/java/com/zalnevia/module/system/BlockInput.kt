/*
 * Bundles the expected VPN state, live connection state, client readiness, attempt count and
 * cooldown into one immutable value.
 */
package com.zalnevia.module.system

data class BlockInput(
    val expectedOn: Boolean,
    val vpnConnected: Boolean,
    val readiness: ClientReadiness,
    val attempts: Int,
    val cooldownMs: Long,
    val waitingClient: Boolean,
    val everConnected: Boolean,
)
