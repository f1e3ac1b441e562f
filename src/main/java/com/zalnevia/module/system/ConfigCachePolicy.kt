package com.zalnevia.module.system

import com.zalnevia.module.Config

/** Local cache acceptance boundary. Expiry and future clock rejection run first;
 *  unusable low-signal data is rejected after parsing. */
object ConfigCachePolicy {

    /** A mirror older than this is ignored and treated as "no config". */
    const val MAX_AGE_MS: Long = 30L * 24 * 3_600_000 // 30 days

    /** Tolerance for a writer clock slightly ahead of this process's read clock;
     *  anything clearly newer is untrusted and rejected. */
    private const val FUTURE_TOLERANCE_MS: Long = 60_000L

    /** Key used by [ConfigRepo]'s system-side Settings mirror. */
    const val MIRROR_KEY = "vpn_autoswitch_config_mirror"

    /**
     * True when a mirror written at [writtenAtMs] is still usable at [nowMs].
     * Rejects non-positive timestamps, timestamps clearly in the future, and
     * ages beyond [maxAgeMs]. Pure — the timestamps are injected, never read
     * from the clock here.
     */
    fun isFresh(writtenAtMs: Long, nowMs: Long, maxAgeMs: Long = MAX_AGE_MS): Boolean {
        if (writtenAtMs <= 0L) return false
        if (writtenAtMs > nowMs + FUTURE_TOLERANCE_MS) return false
        return nowMs - writtenAtMs <= maxAgeMs
    }

    /**
     * True when a parsed [Config] is worth accepting: at least one VPN package
     * to switch, or at least one configured target. Guards against restoring a
     * present-but-empty mirror as if it were a real config.
     */
    fun isUsable(config: Config?): Boolean =
        config != null && (config.vpnPackage.isNotEmpty() || config.targets.isNotEmpty())
}
