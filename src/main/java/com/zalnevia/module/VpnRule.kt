/*
 * Holds one rule linking a VPN package to target packages and Wi-Fi conditions, and serializes it
 * to JSON with short keys such as "on" and "vpn", writing both sets as arrays.
 */
package com.zalnevia.module

import org.json.JSONArray
import org.json.JSONObject

/**
 * 一条「VPN 联动规则」——把一个 VPN 和若干目标包、Wi-Fi 条件绑在一起。
 */
data class VpnRule(
    /** 规则 id：g + 创建时间戳 ms（见 newId）。 */
    val id: String,
    /** 用户命名（空白 → displayName 回落到 vpnPackage）。 */
    val label: String = "",
    /** 规则是否启用。 */
    val enabled: Boolean = true,
    val vpnPackage: String = "",
    /** 目标包集合。 */
    val targets: Set<String> = emptySet(),
    /** Wi-Fi 条件集合。 */
    val wifiOn: Set<String> = emptySet(),
) {
    /**
     * A label of only spaces counts as blank, so the VPN package name is shown instead.
     */
    fun displayName(): String = label.takeIf { it.isNotBlank() } ?: vpnPackage

    companion object {
        /** 新规则 id。 */
        fun newId(now: Long = System.currentTimeMillis()): String = "g$now"

        /** Reads the keys that toJson writes; an object without an id gives null. */
        fun fromJson(o: JSONObject?): VpnRule? {
            val id = o?.optString("id", "").orEmpty()
            if (id.isEmpty()) return null
            return VpnRule(
                id = id,
                label = o!!.optString("label", ""),
                enabled = o.optBoolean("on", true),
                vpnPackage = o.optString("vpn", ""),
                targets = Config.readSet(o.optJSONArray("targets")),
                wifiOn = Config.readSet(o.optJSONArray("wifiOn")),
            )
        }
    }

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("label", label)
        put("on", enabled)
        put("vpn", vpnPackage)
        put("targets", JSONArray(targets.toList()))
        put("wifiOn", JSONArray(wifiOn.toList()))
    }
}
