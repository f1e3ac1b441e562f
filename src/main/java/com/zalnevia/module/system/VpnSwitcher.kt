package com.zalnevia.module.system

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import de.robv.android.xposed.XposedBridge

/**
 * Switches the system "always-on VPN" (完全断网) via the connectivity service's
 * setAlwaysOnVpnPackageForUser(userId, pkg, lockdown, whitelist), invoked reflectively,
 * with Settings.Secure as the fallback.
 */
object VpnSwitcher {

    private const val TAG = "ZalneVia"
    private const val KEY_ALWAYS_ON_APP = "always_on_vpn_app"
    private const val KEY_ALWAYS_ON_LOCKDOWN = "always_on_vpn_lockdown"

    // Our takeover state. Always-on VPN is a single system-wide slot, so when we
    // borrow it we first stash the user's pre-existing config here so it can be
    // restored on revert. See enable()/disable().
    private const val KEY_ORIGINAL_APP = "vpn_autoswitch_original_app"
    private const val KEY_ORIGINAL_LOCKDOWN = "vpn_autoswitch_original_lockdown"
    private const val KEY_ACTIVE = "vpn_autoswitch_active"

    /**
     * Falls back to user 0 when the ActivityManager call is missing, fails or does not return an
     * Int.
     */
    private fun currentUserId(): Int = try {
        val ams = Class.forName("android.app.ActivityManager")
        val m = ams.getMethod("getCurrentUser")
        val u = m.invoke(null)
        if (u is Int) u else 0
    } catch (_: Throwable) {
        0
    }

    /**
     * Apply the always-on VPN package/lockdown.
     * - First tries the system API; if it reports success, that is all.
     * - Otherwise (it returned something else or raised) writes the same values
     *   into Settings.Secure.
     * Returns true if the system API succeeded or the Settings.Secure write did.
     */
    private fun applyAlwaysOn(ctx: Context, pkg: String?, lockdown: Boolean): Boolean {
        try {
            val service = ctx.getSystemService(Context.CONNECTIVITY_SERVICE)
            val setter = service!!.javaClass.getMethod(
                "setAlwaysOnVpnPackageForUser",
                Int::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                List::class.java
            )
            // The user is resolved on every call, so a user switch is picked up; an empty list is
            // passed as the whitelist.
            val result = setter.invoke(service, currentUserId(), pkg, lockdown, emptyList<Any>())
            // Only a boolean true counts as success; any other return value falls through to the
            // Settings.Secure write.
            if (result is Boolean && result) {
                return true
            } else {
                XposedBridge.log("[$TAG] setAlwaysOnVpnPackageForUser returned $result")
            }
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] system api unavailable, fallback to settings: $t")
        }

        // Fallback: write the values directly into Settings.Secure.
        var settingsOk = false
        try {
            val cr = ctx.contentResolver
            // Both branches write pkg; a null value clears the always-on app.
            if (pkg == null) {
                Settings.Secure.putString(cr, KEY_ALWAYS_ON_APP, null)
            } else {
                Settings.Secure.putString(cr, KEY_ALWAYS_ON_APP, pkg)
            }
            // Lockdown is stored as 1 or 0; enable() and disable() read it back with 0 as the
            // default.
            Settings.Secure.putInt(cr, KEY_ALWAYS_ON_LOCKDOWN, if (lockdown) 1 else 0)
            settingsOk = true
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] settings fallback failed: $t")
        }
        // False only when both the system API and the Settings.Secure write failed.
        return settingsOk
    }

    private fun clearAlwaysOn(ctx: Context, tag: String): Boolean {
        val cr = ctx.contentResolver
        return try {
            val cleared = applyAlwaysOn(ctx, null, false)
            // Also writes null directly when applyAlwaysOn failed, before the check that follows.
            if (!cleared) {
                Settings.Secure.putString(cr, KEY_ALWAYS_ON_APP, null)
            }
            // Verify; if still set, force-remove the row.
            val after = Settings.Secure.getString(cr, KEY_ALWAYS_ON_APP)
            // An empty string counts as cleared, matching the final result check.
            if (!after.isNullOrEmpty()) {
                ModuleLog.append(ctx, "clear($tag): write null left '$after', try delete")
                try { cr.delete(Settings.Secure.getUriFor(KEY_ALWAYS_ON_APP), null, null) }
                catch (t: Throwable) { ModuleLog.append(ctx, "clear($tag): delete failed $t") }
            }
            val final = Settings.Secure.getString(cr, KEY_ALWAYS_ON_APP)
            ModuleLog.append(ctx, "clear($tag): always_on='${final ?: ""}'")
            // Success means the key now reads back as null or empty, whatever the earlier steps
            // returned.
            final.isNullOrEmpty()
        } catch (t: Throwable) {
            ModuleLog.append(ctx, "clear($tag) failed: $t")
            false
        }
    }

    fun currentAlwaysOn(ctx: Context): String? {
        return try {
            Settings.Secure.getString(ctx.contentResolver, KEY_ALWAYS_ON_APP)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * If [pkg] is currently the configured always-on VPN, clear it and end the takeover.
     * Does nothing when the always-on VPN points at any other package.
     */
    fun clearIfPointsTo(ctx: Context, pkg: String): Boolean {
        // An empty package never matches, so nothing is cleared.
        if (pkg.isEmpty()) return false
        val cr = ctx.contentResolver
        return try {
            val current = Settings.Secure.getString(cr, KEY_ALWAYS_ON_APP)
            // Only our own package is cleared; a VPN the user set is left alone.
            if (current != pkg) return false
            // Lockdown is dropped before the package is cleared, so the network kill cannot
            // outlast the package it belonged to.
            Settings.Secure.putInt(cr, KEY_ALWAYS_ON_LOCKDOWN, 0)
            applyAlwaysOn(ctx, null, false)
            // If both the system call and the null write left our package in place, the
            // Settings.Secure row is deleted.
            if (Settings.Secure.getString(cr, KEY_ALWAYS_ON_APP) == pkg) {
                cr.delete(Settings.Secure.getUriFor(KEY_ALWAYS_ON_APP), null, null)
            }
            // Ends the takeover even though disable() was not called, so later enable() calls
            // capture the current config again.
            Settings.Secure.putInt(cr, KEY_ACTIVE, 0)
            ModuleLog.append(ctx, "cleared stale always_on for $pkg")
            true
        } catch (t: Throwable) {
            ModuleLog.append(ctx, "clear stale always_on failed: $t")
            false
        }
    }

    /**
     * Enable [vpnPackage] as always-on. Before overwriting, stashes whatever
     * always-on config the user had (another VPN, or none) so [disable] can restore
     * it. Only the first takeover captures the original — repeated enables must not
     * overwrite the saved original with our own package.
     */
    fun enable(ctx: Context, vpnPackage: String, lockdown: Boolean): Boolean {
        // Rejected before any takeover state is written.
        if (vpnPackage.isEmpty()) return false
        val cr = ctx.contentResolver
        return try {
            if (!isActive(cr)) {
                // Captured only when no takeover is active, so a second enable keeps the user's
                // real original rather than stashing our own package; a null original means no
                // always-on VPN was set.
                Settings.Secure.putString(cr, KEY_ORIGINAL_APP, Settings.Secure.getString(cr, KEY_ALWAYS_ON_APP))
                Settings.Secure.putInt(cr, KEY_ORIGINAL_LOCKDOWN, Settings.Secure.getInt(cr, KEY_ALWAYS_ON_LOCKDOWN, 0))
                // Set after the original is stashed, so the takeover is never marked active
                // without something saved to restore.
                Settings.Secure.putInt(cr, KEY_ACTIVE, 1)
                ModuleLog.append(ctx, "takeover start, original always_on=${Settings.Secure.getString(cr, KEY_ORIGINAL_APP)}")
            }
            val ok = applyAlwaysOn(ctx, vpnPackage, lockdown)
            ModuleLog.append(ctx, "enable -> $vpnPackage (lockdown=$lockdown) ok=$ok")
            ok
        } catch (t: Throwable) {
            ModuleLog.append(ctx, "enable failed: $t")
            false
        }
    }

    /**
     * Revert from our always-on VPN. Does nothing unless a takeover is active.
     *
     * - [restoreOriginal] = true and a different original always-on app was captured:
     *   put that app back with its original lockdown setting.
     * - Otherwise: clear always-on entirely.
     *
     * Always turns off lockdown first and ends the takeover ([KEY_ACTIVE]=0).
     */
    fun disable(ctx: Context, restoreOriginal: Boolean, vpnPackage: String): Boolean {
        val cr = ctx.contentResolver
        return try {
            // Without an active takeover there is no saved original, so nothing is changed.
            if (!isActive(cr)) {
                ModuleLog.append(ctx, "disable skipped: not in takeover state")
                return false
            }
            // Always drop lockdown so a stale 完全断网 (network kill) is gone.
            Settings.Secure.putInt(cr, KEY_ALWAYS_ON_LOCKDOWN, 0)
            val original = Settings.Secure.getString(cr, KEY_ORIGINAL_APP)
            // Restoring our own package would leave always-on pointing at us, so that case falls
            // through to a full clear.
            if (restoreOriginal && !original.isNullOrEmpty() && original != vpnPackage) {
                val originalLockdown = Settings.Secure.getInt(cr, KEY_ORIGINAL_LOCKDOWN, 0) == 1
                applyAlwaysOn(ctx, original, originalLockdown)
                ModuleLog.append(ctx, "disable -> restore original $original")
            } else {
                // No other original to restore (or not asked to): clear always-on.
                clearAlwaysOn(ctx, "disable")
            }
            // Reached on both the restore and the clear path, so a later enable captures a fresh
            // original.
            Settings.Secure.putInt(cr, KEY_ACTIVE, 0)
            ModuleLog.append(ctx, "disable done, always_on now=${Settings.Secure.getString(cr, KEY_ALWAYS_ON_APP)}")
            true
        } catch (t: Throwable) {
            ModuleLog.append(ctx, "disable failed: $t")
            false
        }
    }

    /**
     * A missing or unreadable flag counts as not active.
     */
    fun isActive(cr: ContentResolver): Boolean = try {
        Settings.Secure.getInt(cr, KEY_ACTIVE, 0) == 1
    } catch (_: Throwable) { false }

    /**
     * Force always-on to be (re-)applied: fully clear → wait → set once.
     */
    fun reapply(ctx: Context, vpnPackage: String, lockdown: Boolean): Boolean {
        val cr = ctx.contentResolver
        return try {
            clearAlwaysOn(ctx, "reapply")
            // Waits 120 ms between the clear and the set, so the new value arrives as a separate
            // change.
            Thread.sleep(120)
            applyAlwaysOn(ctx, vpnPackage, lockdown)
        } catch (t: Throwable) {
            ModuleLog.append(ctx, "reapply failed: $t")
            false
        }
    }
}
