/*
 * Serializes status snapshots as JSON strings into four Settings.Secure keys, one key per snapshot
 * kind. Each publish call builds a JSON object tagged with the schema number and a wall-clock
 * timestamp, then writes it under its key. Any failure is logged to the Xposed log and is not
 * thrown to the caller. publishRuntime, publishFailure and publishClientTest replace their key's
 * whole value on every call. publishTiming instead reads the stored timing object and adds or
 * overwrites only the fields for one kind, so entries for several kinds build up under a single
 * key.
 */
package com.zalnevia.module.system

import android.content.Context
import android.provider.Settings
import de.robv.android.xposed.XposedBridge
import org.json.JSONObject

/**
 * Writes JSON diagnostic snapshots into secure settings so the UI and clients can read them.
 */
object RuntimeDiagnostics {
    /**
     * Public so that readers can fetch the same Settings.Secure entries; renaming one leaves
     * snapshots already stored under the old name unread.
     */
    const val RUNTIME_KEY = "vpn_autoswitch_runtime"
    const val FAILURE_KEY = "vpn_autoswitch_last_failure"
    const val CLIENT_TEST_KEY = "vpn_autoswitch_client_test"
    const val TIMING_KEY = "vpn_autoswitch_timing"

    /**
     * Every snapshot gets "schema" when it is built from scratch; publishTiming adds it only when
     * no readable timing object exists, so a stored object keeps the schema it already had.
     */
    private const val SCHEMA = 1
    private const val TAG = "ZalneVia"

    fun publishRuntime(ctx: Context, activeRule: String, detail: String, transport: Int, foreground: String? = null) {
        try {
            val json = JSONObject()
                .put("schema", SCHEMA)
                .put("updatedAt", System.currentTimeMillis())
                .put("activeRule", activeRule)
                .put("detail", detail)
                .put("transport", transport)
                .put("foreground", foreground ?: "")
            Settings.Secure.putString(ctx.contentResolver, RUNTIME_KEY, json.toString())
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] runtime snapshot failed: $t")
        }
    }

    /** Merges `<kind>Ms` (clamped to >= 0) and `<kind>At` into the timing snapshot,
     * keeping the entries already stored for other kinds. */
    fun publishTiming(ctx: Context, kind: String, elapsedMs: Long) {
        try {
            val resolver = ctx.contentResolver
            // If the key is unset, getString returns null and let is skipped; if the stored text
            // is not valid JSON, the JSONObject constructor throws and runCatching yields null;
            // either way a fresh object is started instead of aborting the write.
            val current = runCatching {
                Settings.Secure.getString(resolver, TIMING_KEY)?.let(::JSONObject)
            }.getOrNull()
            val json = current ?: JSONObject().put("schema", SCHEMA)
            // For example, kind "connect" with elapsedMs -5 stores "connectMs": 0 and "connectAt":
            // now; a later "switch" call adds switchMs and switchAt next to them.
            json.put("${kind}Ms", elapsedMs.coerceAtLeast(0))
                .put("${kind}At", System.currentTimeMillis())
            Settings.Secure.putString(resolver, TIMING_KEY, json.toString())
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] timing snapshot failed: $t")
        }
    }

    fun publishFailure(ctx: Context, stage: String, vpnPackage: String, failureStreak: Int) {
        try {
            val json = JSONObject()
                .put("schema", SCHEMA)
                .put("at", System.currentTimeMillis())
                .put("stage", stage)
                .put("vpnPackage", vpnPackage)
                .put("failureStreak", failureStreak)
            Settings.Secure.putString(ctx.contentResolver, FAILURE_KEY, json.toString())
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] failure snapshot failed: $t")
        }
    }

    fun publishClientTest(ctx: Context, vpnPackage: String, mode: String, status: String, detail: String) {
        try {
            val json = JSONObject()
                .put("schema", SCHEMA)
                .put("at", System.currentTimeMillis())
                .put("vpnPackage", vpnPackage)
                .put("mode", mode)
                .put("status", status)
                .put("detail", detail)
            Settings.Secure.putString(ctx.contentResolver, CLIENT_TEST_KEY, json.toString())
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] client test snapshot failed: $t")
        }
    }
}
