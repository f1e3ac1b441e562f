/*
 * Shortens an SSID for display unless reveal is set. For example, "HomeWifi" becomes "Ho***fi(8)",
 * "abc" becomes "a***" and "ab" becomes "**".
 */
package com.zalnevia.module.system

object SsidMask {
    fun of(ssid: String?, reveal: Boolean = false): String {
        val id = ssid ?: return ""
        if (id.isEmpty()) return id
        if (reveal) return id
        val n = id.length
        return when {
            n <= 2 -> "*".repeat(n)
            n <= 5 -> id.take(1) + "***"
            else -> id.take(2) + "***" + id.takeLast(2) + "(" + n + ")"
        }
    }
}
