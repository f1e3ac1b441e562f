/*
 * Holds the app's settings as an immutable data class and stores them as one JSON string under a
 * single key in private SharedPreferences. toJson writes every field under a short key, and parse
 * reads those same keys back, each with a default. load and save connect both to storage, so a
 * field that is added or renamed must change in all three places. When the stored text is absent
 * or unreadable, the result is a Config built from constructor defaults, not an error.
 */
package com.zalnevia.module

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * These defaults are what a fresh install gets through load, and parse repeats each one as its
 * fallback, so a default changed here should also change there.
 */
data class Config(
    val enabled: Boolean = true,
    val targets: Set<String> = emptySet(),
    val offTargets: Set<String> = emptySet(),
    val vpnPackage: String = "",
    val lockdown: Boolean = false,
    val restoreOriginal: Boolean = true,
    val allowWifi: Boolean = true,
    val allowMobile: Boolean = true,
    val toastEnabled: Boolean = true,
    val forceStopVpn: Boolean = true,
    val disconnectOnTaskRemoved: Boolean = true,
    val disconnectOnAnyDismiss: Boolean = true,
    val allowVpnUi: Boolean = false,
    val offGuard: Boolean = true,
    val hideVpnNotification: Boolean = true,
    val glassBottomBar: Boolean = true,
    val swipePaging: Boolean = true,
    val pageAnimation: Boolean = true,
    val floatingBottomBar: Boolean = true,
    val hapticFeedback: Boolean = true,
    val darkMode: String = "system",
    val wifiOn: Set<String> = emptySet(),
    val wifiOff: Set<String> = emptySet(),
    val sortAppsByName: Boolean = false,
    val keepClientAlive: Boolean = true,
    val forceStopImmediately: Boolean = false,
    val screenOffMinutes: Int = 10,
    val disconnectOnScreenOff: Boolean = false,
    val externalToken: String = "",
    val wifiOnOnly: Boolean = false,
    val wifiOffResume: Boolean = false,
    val md3FloatingBottomBar: Boolean = true,
    val statusNotification: Boolean = true,
    val rules: List<VpnRule> = emptyList(),
) {

    /**
     * Serializes every property to a JSON object string; sets become arrays in their iteration
     * order, and each rule is nested through its own toJson.
     */
    fun toJson(): String {
        val o = JSONObject()
        // The app and schema markers are written, but parse does not read them back.
        o.put("app", "vpn-autoswitch")
        o.put("schema", 1)
        o.put("enabled", enabled)
        o.put("targets", JSONArray(targets.toList()))
        o.put("offTargets", JSONArray(offTargets.toList()))
        o.put("vpn", vpnPackage)
        o.put("lockdown", lockdown)
        o.put("restore", restoreOriginal)
        o.put("allowWifi", allowWifi)
        o.put("allowMobile", allowMobile)
        o.put("toast", toastEnabled)
        o.put("forceStop", forceStopVpn)
        o.put("taskRemoved", disconnectOnTaskRemoved)
        o.put("anyDismiss", disconnectOnAnyDismiss)
        o.put("allowVpnUi", allowVpnUi)
        o.put("offGuard", offGuard)
        o.put("hideVpnNotif", hideVpnNotification)
        o.put("glassBar", glassBottomBar)
        o.put("swipe", swipePaging)
        o.put("pageAnim", pageAnimation)
        o.put("floatingBar", floatingBottomBar)
        o.put("haptic", hapticFeedback)
        o.put("darkMode", darkMode)
        o.put("wifiOn", JSONArray(wifiOn.toList()))
        o.put("wifiOff", JSONArray(wifiOff.toList()))
        o.put("sortApps", sortAppsByName)
        o.put("keepAlive", keepClientAlive)
        o.put("forceStopNow", forceStopImmediately)
        o.put("screenOff", disconnectOnScreenOff)
        o.put("screenOffMin", screenOffMinutes)
        o.put("externalToken", externalToken)
        o.put("wifiOnOnly", wifiOnOnly)
        o.put("wifiOffResume", wifiOffResume)
        o.put("md3FloatingBar", md3FloatingBottomBar)
        o.put("statusNotif", statusNotification)
        o.put("rules", JSONArray(rules.map { it.toJson() }))
        return o.toString()
    }

    companion object {
        const val PREFS_NAME = "vpn_autoswitch_config"
        const val KEY_JSON = "config_json"

        /**
         * Turns a JSON array into an insertion-ordered set and drops empty strings and repeats;
         * for example ["a", "", "a", "b"] becomes {a, b}, and a missing array gives an empty set.
         */
        internal fun readSet(a: JSONArray?): Set<String> {
            if (a == null) return emptySet()
            val s = LinkedHashSet<String>(a.length())
            for (i in 0 until a.length()) {
                val v = a.optString(i, "")
                if (v.isNotEmpty()) s.add(v)
            }
            return s
        }

        /**
         * Reads the stored JSON and falls back to an all-defaults Config when nothing is stored or
         * parse rejects it.
         */
        fun load(ctx: Context): Config {
            val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(KEY_JSON, null)
            return parse(raw) ?: Config()
        }

        /**
         * Returns null for null or empty text and for any exception while parsing, such as
         * malformed JSON; a key that is absent takes the same default as the constructor.
         */
        fun parse(raw: String?): Config? {
            if (raw.isNullOrEmpty()) return null
            return try {
                val o = JSONObject(raw)
                val targets = readSet(o.optJSONArray("targets"))
                val offTargets = readSet(o.optJSONArray("offTargets"))
                val enabled = o.optBoolean("enabled", true)
                val vpn = o.optString("vpn", "")
                val lockdown = o.optBoolean("lockdown", false)
                val restore = o.optBoolean("restore", true)
                val wifi = o.optBoolean("allowWifi", true)
                val mobile = o.optBoolean("allowMobile", true)
                val toast = o.optBoolean("toast", true)
                val forceStop = o.optBoolean("forceStop", true)
                val taskRemoved = o.optBoolean("taskRemoved", true)
                val anyDismiss = o.optBoolean("anyDismiss", true)
                val allowVpnUi = o.optBoolean("allowVpnUi", false)
                val offGuard = o.optBoolean("offGuard", true)
                val hideVpnNotif = o.optBoolean("hideVpnNotif", true)
                val glassBar = o.optBoolean("glassBar", true)
                val swipe = o.optBoolean("swipe", true)
                val pageAnim = o.optBoolean("pageAnim", true)
                val floatingBar = o.optBoolean("floatingBar", true)
                val haptic = o.optBoolean("haptic", true)
                val wifiOn = readSet(o.optJSONArray("wifiOn"))
                val wifiOff = readSet(o.optJSONArray("wifiOff"))
                val sortApps = o.optBoolean("sortApps", false)
                val keepAlive = o.optBoolean("keepAlive", true)
                val forceStopNow = o.optBoolean("forceStopNow", false)
                val screenOff = o.optBoolean("screenOff", false)
                // Clamps the minute count into 1..120, so a stored 0 becomes 1 and 500 becomes
                // 120.
                val screenOffMin = o.optInt("screenOffMin", 10).coerceIn(1, 120)
                val rulesArray = o.optJSONArray("rules")
                // Rule entries for which VpnRule.fromJson returns null are dropped, so a partly
                // bad rules array still loads the rest; optJSONObject passes it null for entries
                // that are not objects.
                val rules = (0 until (rulesArray?.length() ?: 0)).mapNotNull {
                    VpnRule.fromJson(rulesArray?.optJSONObject(it))
                }
                val darkRaw = o.optString("darkMode", "system")
                // Any value other than dark or light, including a misspelling, becomes system.
                val darkModeValue = when (darkRaw) {
                    "dark",  -> "dark"
                    "light",  -> "light"
                    else -> "system"
                }
                // Arguments are positional and must stay in the constructor's order; screenOffMin
                // comes before screenOff because screenOffMinutes precedes disconnectOnScreenOff,
                // and a swap between two fields of the same type would still compile.
                Config(
                    enabled,
                    targets,
                    offTargets,
                    vpn,
                    lockdown,
                    restore,
                    wifi,
                    mobile,
                    toast,
                    forceStop,
                    taskRemoved,
                    anyDismiss,
                    allowVpnUi,
                    offGuard,
                    hideVpnNotif,
                    glassBar,
                    swipe,
                    pageAnim,
                    floatingBar,
                    haptic,
                    darkModeValue,
                    wifiOn,
                    wifiOff,
                    sortApps,
                    keepAlive,
                    forceStopNow,
                    screenOffMin,
                    screenOff,
                    o.optString("externalToken", ""),
                    o.optBoolean("wifiOnOnly", false),
                    o.optBoolean("wifiOffResume", false),
                    o.optBoolean("md3FloatingBar", true),
                    o.optBoolean("statusNotif", true),
                    rules,
                )
            } catch (_: Throwable) {
                // Swallowing every Throwable here is what lets load treat corrupt storage the same
                // as empty storage.
                null
            }
        }

        /**
         * Replaces the whole stored JSON with the serialized config; commit blocks until the write
         * finishes instead of scheduling it in the background.
         */
        fun save(ctx: Context, config: Config) {
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_JSON, config.toJson()).commit()
        }
    }
}
