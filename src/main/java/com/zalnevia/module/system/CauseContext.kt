/*
 * Groups a client label, its readiness, attempt count, client mode and outcome strings into one
 * immutable value.
 */
package com.zalnevia.module.system

data class CauseContext(
    val label: String,
    val readiness: ClientReadiness,
    val attempts: Int,
    val clientMode: String,
    val outcome: String,
    val everConnected: Boolean,
)
