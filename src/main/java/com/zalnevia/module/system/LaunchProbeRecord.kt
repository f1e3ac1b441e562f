/*
 * Serializes a captured launch intent to compact JSON and parses it back, rejecting records that
 * have no action. A helper extracts the action text that follows the package-name prefix.
 */
package com.zalnevia.module.system

import org.json.JSONObject

data class LaunchProbeRecord(
    val packageName: String,
    val action: String,
    val component: String,
    val at: Long,
) {
    fun toJson(): String = JSONObject()
        .put("pkg", packageName)
        .put("action", action)
        .put("component", component)
        .put("at", at)
        .toString()

    companion object {
        // 10 * 60,000 = 600,000 ms, which is ten minutes.
        const val MAX_AGE_MS = 10 * 60_000L

        fun parse(s: String?): LaunchProbeRecord? {
            if (s.isNullOrEmpty()) return null
            return try {
                val o = JSONObject(s)
                val r = LaunchProbeRecord(
                    packageName = o.optString("pkg"),
                    action = o.optString("action"),
                    component = o.optString("component"),
                    at = o.optLong("at", 0),
                )
                // optString returns an empty string for a missing key, so a record without an
                // action becomes null, as does malformed JSON caught below.
                r.takeIf { it.action.isNotEmpty() }
            } catch (_: Throwable) {
                null
            }
        }

        fun startSuffixOf(record: LaunchProbeRecord): String? {
            val prefix = "${record.packageName}."
            val action = record.action
            if (!action.startsWith(prefix)) return null
            val suffix = action.substring(prefix.length)
            // With package a.b, action a.b.START gives START, while a.b. or an action containing a
            // space gives null.
            if (suffix.isEmpty() || suffix.contains(' ')) return null
            return suffix
        }
    }
}
