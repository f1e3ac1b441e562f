/*
 * Builds one immutable snapshot of the module's diagnostic state. load reads several Secure
 * settings keys and parses three of them as JSON objects, probes ConnectivityManager for VPN and
 * underlying transports, and asks AppsRepository and ModuleLog for the VPN app's state and the log
 * text. Each settings, JSON and network read is wrapped so that a failure yields a default (0,
 * false, null or an empty string) instead of aborting the whole load. DiagnosticsPolicy then
 * derives the freshness and module-state fields from the raw heartbeat and version, using one
 * captured timestamp.
 */
package com.zalnevia.module.ui

import android.content.ContentResolver
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.zalnevia.module.BuildConfig
import com.zalnevia.module.Config
import com.zalnevia.module.apps.AppsRepository
import com.zalnevia.module.system.ModuleLog
import org.json.JSONObject

/** Snapshot of the module's secure settings plus the network and VPN environment. */
data class Diagnostics(
    /** Module heartbeat timestamp. */
    val heartbeat: Long = 0L,
    val alwaysOnApp: String? = null,
    val takenByModule: Boolean = false,
    val network: String = "未知",
    val log: String = "",
    // ── Module-written values ──
    val moduleVersion: Int = 0,
    val currentSsid: String = "",
    // ── App-side VPN profile snapshot ──
    val vpnPackage: String = "",
    val vpnInstalled: Boolean? = null,
    val vpnEnabled: Boolean? = null,
    val vpnHasService: Boolean? = null,
    val vpnConnected: Boolean = false,
    val activeRule: String = "",
    val ruleDetail: String = "",
    val foreground: String = "",
    val ruleUpdatedAt: Long = 0L,
    val lastFailureAt: Long = 0L,
    val lastFailureStage: String = "",
    val lastFailurePackage: String = "",
    val lastFailureStreak: Int = 0,
    val lastOnMs: Long = 0L,
    val lastOnAt: Long = 0L,
    val lastOffMs: Long = 0L,
    val lastOffAt: Long = 0L,
    // ── Derived (DiagnosticsPolicy) ──
    val heartbeatFresh: Boolean = false,
    val moduleState: DiagnosticsPolicy.ModuleState = DiagnosticsPolicy.ModuleState.NEVER,
    val paused: Boolean = false,
) {
    /**
     * WATCHED_KEYS names the same nine keys that load reads, so a key added to load must also be
     * added here for watchers to see it change.
     */
    companion object {
        /** The watched secure settings keys. */
        val WATCHED_KEYS: List<String> = listOf(
            "vpn_autoswitch_heartbeat",
            "vpn_autoswitch_module_version",
            "vpn_autoswitch_ssid",
            "vpn_autoswitch_runtime",
            "vpn_autoswitch_last_failure",
            "vpn_autoswitch_timing",
            "vpn_autoswitch_paused",
            "always_on_vpn_app",
            "vpn_autoswitch_active",
        )

        /**
         * Returns null both when the key is absent and when the stored text is not a valid JSON
         * object, because the parse error is caught. Callers then fall back to defaults for every
         * field taken from that object.
         */
        private fun readJson(resolver: ContentResolver, key: String): JSONObject? = try {
            val raw = Settings.Secure.getString(resolver, key)
            if (raw != null) JSONObject(raw) else null
        } catch (t: Throwable) {
            null
        }

        /**
         * Scans every network, not only the active one, so a VPN that is up but is not the default
         * network still counts as connected. Any failed lookup reports false.
         */
        private fun hasVpnTransport(context: Context): Boolean = try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.allNetworks.any { net ->
                cm.getNetworkCapabilities(net)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            }
        } catch (t: Throwable) {
            false
        }

        /**
         * Checks run in order, so a network that reports both Wi-Fi and cellular is labelled
         * Wi-Fi. Capabilities with none of the three transports get the last, catch-all label.
         */
        private fun transportLabel(caps: NetworkCapabilities?): String = when {
            caps == null -> "未知"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动数据"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "以太网"
            else -> "其他"
        }

        /**
         * Reads the underlying (non-VPN) transport: when a VPN is up the
         * active network's transport is TRANSPORT_VPN.
         */
        private fun networkLabel(context: Context): String = try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val active = cm.activeNetwork
            // With no active network, or no capabilities for it, the early return gives the
            // no-network label rather than the unknown one.
            val caps = cm.getNetworkCapabilities(active) ?: return "无网络"
            when {
                !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> transportLabel(caps)
                else -> {
                    // Picks the first non-VPN network, in allNetworks order, that has Wi-Fi or
                    // cellular. An Ethernet-only underlying link does not match, so underlying is
                    // null and the label falls back to unknown.
                    val underlying = cm.allNetworks
                        .mapNotNull { cm.getNetworkCapabilities(it) }
                        .firstOrNull {
                            !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                                (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        }
                    transportLabel(underlying)
                }
            }
        } catch (t: Throwable) {
            "未知"
        }

        /** Reads all the secure settings plus the environment they describe. */
        fun load(context: Context, config: Config): Diagnostics {
            val r = context.contentResolver
            // The time is captured once, so heartbeatFresh and moduleState judge the heartbeat
            // against the same instant.
            val now = System.currentTimeMillis()

            val heartbeat = try {
                Settings.Secure.getLong(r, "vpn_autoswitch_heartbeat", 0L)
            } catch (t: Throwable) {
                0L
            }
            val moduleVersion = try {
                Settings.Secure.getInt(r, "vpn_autoswitch_module_version", 0)
            } catch (t: Throwable) {
                0
            }
            val runtime = readJson(r, "vpn_autoswitch_runtime")
            val lastFailure = readJson(r, "vpn_autoswitch_last_failure")
            val timing = readJson(r, "vpn_autoswitch_timing")

            // The snapshot may be null. The three nullable VPN fields then stay null, which means
            // unknown rather than false.
            val vpnSnapshot = AppsRepository.inspectVpn(context, config.vpnPackage)
            val alwaysOn = try {
                Settings.Secure.getString(r, "always_on_vpn_app")
            } catch (t: Throwable) {
                null
            }
            // Only a stored value of exactly 1 counts as taken. For example, 0 or 2 both read as
            // false.
            val taken = try {
                Settings.Secure.getInt(r, "vpn_autoswitch_active", 0) == 1
            } catch (t: Throwable) {
                false
            }

            val log = ModuleLog.read(context)
            val ssid = try {
                Settings.Secure.getString(r, "vpn_autoswitch_ssid") ?: ""
            } catch (t: Throwable) {
                ""
            }

            // For a missing key, org.json's optString returns an empty string and optLong or
            // optInt return the given fallback. The ?: defaults only apply when the whole object
            // is null. For example, runtime {"activeRule":"x"} gives ruleDetail "" and
            // ruleUpdatedAt 0.
            return Diagnostics(
                heartbeat = heartbeat,
                vpnPackage = config.vpnPackage,
                vpnInstalled = vpnSnapshot?.installed,
                vpnEnabled = vpnSnapshot?.enabled,
                vpnHasService = vpnSnapshot?.hasVpnService,
                vpnConnected = hasVpnTransport(context),
                alwaysOnApp = alwaysOn,
                takenByModule = taken,
                network = networkLabel(context),
                log = log,
                moduleVersion = moduleVersion,
                currentSsid = ssid,
                activeRule = runtime?.optString("activeRule") ?: "",
                ruleDetail = runtime?.optString("detail") ?: "",
                foreground = runtime?.optString("foreground") ?: "",
                ruleUpdatedAt = runtime?.optLong("updatedAt", 0L) ?: 0L,
                lastFailureAt = lastFailure?.optLong("at", 0L) ?: 0L,
                lastFailureStage = lastFailure?.optString("stage") ?: "",
                lastFailurePackage = lastFailure?.optString("vpnPackage") ?: "",
                lastFailureStreak = lastFailure?.optInt("failureStreak", 0) ?: 0,
                lastOnMs = timing?.optLong("onMs", 0L) ?: 0L,
                lastOnAt = timing?.optLong("onAt", 0L) ?: 0L,
                lastOffMs = timing?.optLong("offMs", 0L) ?: 0L,
                lastOffAt = timing?.optLong("offAt", 0L) ?: 0L,
                heartbeatFresh = DiagnosticsPolicy.isHeartbeatFresh(heartbeat, now),
                moduleState = DiagnosticsPolicy.moduleState(
                    heartbeat, moduleVersion, BuildConfig.VERSION_CODE, now
                ),
                paused = try {
                    // Read inline with the same exactly-1 rule as the taken flag, so a missing or
                    // unreadable key leaves paused false.
                    Settings.Secure.getInt(r, "vpn_autoswitch_paused", 0) == 1
                } catch (t: Throwable) {
                    false
                },
            )
        }
    }
}
