package com.zalnevia.module.system

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import com.zalnevia.module.Config
import com.zalnevia.module.ConfigProvider
import de.robv.android.xposed.XposedBridge
import org.json.JSONObject

/** Reads the shared config; reuses the last good value when reads fail. */
internal object ConfigRepo {
    @Volatile private var cached: Config? = null
    @Volatile private var cachedAt: Long = 0L

    /** Where the current [cached] value came from: "provider" (live) / "mirror"
     *  (the Settings mirror was used) / "none" (no config obtainable yet). */
    @Volatile private var source = "none"

    /** In-memory copy of the last mirrored serialized config. */
    @Volatile private var mirrored: String? = null

    private const val CACHE_MS = 3_000L
    /** While the provider is unavailable, re-probe it this often so we pick up
     *  the live config shortly after it comes online. */
    private const val MIRROR_RETRY_MS = 2_000L
    private const val TAG = "ZalneVia"

    private fun query(context: Context?): Config? {
        if (context == null) return null
        return try {
            context.contentResolver.query(ConfigProvider.CONTENT_URI, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) Config.parse(c.getString(0)) else null
            }
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] config query failed: $t"); null
        }
    }

    // --- System-side mirror (Settings.Secure) -------------------------------
    // The last config read from ConfigProvider is copied into Settings.Secure so
    // it can still be used while the provider can't be queried. Stale or
    // low-signal mirrors are rejected by ConfigCachePolicy.

    /** Persist the serialized [config] into the backup store, but only when it
     *  changed, so steady-state polling doesn't rewrite. Call after a live query. */
    private fun mirror(context: Context?, config: Config) {
        if (context == null) return
        val serialized = config.toJson()
        if (serialized == mirrored) return
        try {
            val envelope = JSONObject()
                .put("at", System.currentTimeMillis())
                .put("config", JSONObject(serialized))
            Settings.Secure.putString(
                context.contentResolver,
                ConfigCachePolicy.MIRROR_KEY,
                envelope.toString(),
            )
            mirrored = serialized
            ModuleLog.append(context, "config mirror saved (${serialized.length} chars)")
        } catch (t: Throwable) {
            ModuleLog.append(context, "config mirror write failed: $t")
            XposedBridge.log("[$TAG] config mirror write failed: $t")
        }
    }

    /** Read the last persisted payload through the system's `settings` service.
     *  Low-signal payloads are rejected so an empty backup cannot shadow a real
     *  config. */
    private fun readMirror(context: Context?): Config? {
        if (context == null) return null
        return try {
            val raw = Settings.Secure.getString(
                context.contentResolver,
                ConfigCachePolicy.MIRROR_KEY,
            )
            if (raw.isNullOrEmpty()) {
                null
            } else {
                val envelope = JSONObject(raw)
                val writtenAt = envelope.optLong("at", 0L)
                val now = System.currentTimeMillis()
                // A stale or future-dated mirror is ignored rather than acted on.
                if (!ConfigCachePolicy.isFresh(writtenAt, now)) {
                    ModuleLog.append(context, "config mirror expired, ignored")
                    XposedBridge.log("[$TAG] config mirror expired, ignored")
                    null
                } else {
                    val config = Config.parse(envelope.optJSONObject("config")?.toString())
                    if (!ConfigCachePolicy.isUsable(config)) {
                        ModuleLog.append(context, "config mirror unusable, ignored")
                        null
                    } else {
                        mirrored = config?.toJson()
                        val ageMin = (System.currentTimeMillis() - writtenAt) / 60_000
                        ModuleLog.append(context, "config from mirror（写入于 $ageMin 分钟前）")
                        config
                    }
                }
            }
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] config mirror read failed: $t"); null
        }
    }

    /** Current config, or a default config when unavailable. */
    fun get(context: Context?): Config = getOrNull(context) ?: Config()

    /** Current config for diagnostics, or null when truly unavailable. */
    fun getOrNull(context: Context?): Config? {
        val now = SystemClock.elapsedRealtime()
        val hit = cached
        if (hit != null && now - cachedAt < CACHE_MS) return hit
        val fresh = query(context)
        if (fresh != null) {
            cached = fresh; cachedAt = now; source = "provider"
            mirror(context, fresh)
            return fresh
        }
        // The mirror is read only while nothing is cached; otherwise the last
        // cached value is reused when the provider fails.
        val recovered = hit ?: readMirror(context)
        if (recovered != null) {
            // Back-date the cache so the provider is re-probed after MIRROR_RETRY_MS.
            cached = recovered
            cachedAt = now - (CACHE_MS - MIRROR_RETRY_MS)
            if (hit == null) source = "mirror"
        } else {
            // No provider and no mirror.
            source = "none"
        }
        return recovered
    }

    fun lastSource(): String = source

    fun reset() { cached = null; cachedAt = 0L }
}
