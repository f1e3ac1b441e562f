/*
 * Matches the current Wi-Fi against stored entries, each a bare SSID or "SSID|BSSID" split at the
 * first bar. An empty side acts as a wildcard, and BSSIDs are trimmed and compared
 * case-insensitively, so "Home|aa:bb" matches ssid "Home" with bssid "AA:BB".
 */
package com.zalnevia.module.system

/**
 * Wi-Fi 目标规则纯逻辑：持久化 "SSID" 或 "SSID|BSSID"，匹配按此处。
 */
object WifiRule {
    private const val SEP = '|'

    /** 是否带 BSSID 精确锁定。 */
    fun hasBssid(entry: String): Boolean {
        val i = entry.indexOf(SEP)
        return i >= 0 && entry.substring(i + 1).trim().isNotEmpty()
    }

    /**
     * 这条规则是否匹配现在连的 (ssid, bssid)。bssid 为 null 时带 BSSID 的条目不匹配。
     */
    fun matches(entry: String, ssid: String?, bssid: String?): Boolean {
        if (entry.isEmpty()) return false
        val i = entry.indexOf(SEP)
        return if (i < 0) {
            // A bare entry is not trimmed, so "Home " does not match "Home".
            entry == ssid // 纯 SSID 条目
        } else {
            val sp = entry.substring(0, i).trim()
            val bp = entry.substring(i + 1).trim()
            (sp.isEmpty() || sp == ssid) &&
                (bp.isEmpty() || (bssid != null && bp.equals(bssid.trim(), ignoreCase = true)))
        }
    }

    /**
     * A null SSID never matches here, even for "|BSSID" entries that would otherwise ignore the
     * SSID.
     */
    fun matchesAny(entries: Collection<String>, ssid: String?, bssid: String?): Boolean =
        ssid != null && entries.any { matches(it, ssid, bssid) }

    fun ssidPart(entry: String): String {
        val i = entry.indexOf(SEP)
        return if (i < 0) entry else entry.substring(0, i)
    }
}
