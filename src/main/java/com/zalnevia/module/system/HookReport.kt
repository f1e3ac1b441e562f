/*
 * Health verdict plus the names of failing hook points, grouped by severity.
 */
package com.zalnevia.module.system

data class HookReport(
    val health: HookHealth,
    val missingCritical: List<String> = emptyList(),
    val degraded: List<String> = emptyList(),
    val cosmetic: List<String> = emptyList(),
)
