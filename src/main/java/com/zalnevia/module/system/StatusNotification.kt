/*
 * Mirrors the VPN status into the companion app, which owns the visible notification. sync builds
 * a status line from the rule, detail and connection state. It skips unchanged input and any time
 * the app cannot receive broadcasts. It then writes the state as JSON to Settings.Secure and sends
 * an explicit broadcast to the app's receiver. cancel pushes an "off" state only after something
 * has been shown. broadcastState sends a separate, independently deduplicated state-change
 * broadcast. All dedup keys and log-once flags are shared fields of this object.
 */
package com.zalnevia.module.system

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.zalnevia.module.BuildConfig
import com.zalnevia.module.Config
import org.json.JSONObject

object StatusNotification {
    /**
     * This id is only ever cancelled, once per process, by clearLegacy.
     */
    private const val NOTIFICATION_ID = 22096
    private const val STATUS_RECEIVER = "com.zalnevia.module.StatusNotifyReceiver"
    /**
     * Holds the key of the last successful send; null means nothing is shown, which makes cancel a
     * no-op.
     */
    private var lastKey: String? = null
    private var loggedSent = false
    private var loggedFailure = false
    private var legacyCleared = false

    /**
     * The flag is set before the cancel attempt, so a throwing cancel is never retried.
     */
    private fun clearLegacy(ctx: Context) {
        if (legacyCleared) return
        legacyCleared = true
        try {
            ctx.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
        } catch (_: Throwable) {
        }
    }

    /**
     * Returns why the app cannot receive the status, or null. A force-stopped package gets no
     * broadcasts, and POST_NOTIFICATIONS exists only from API 33. Any lookup error also counts as
     * a reason, so sync skips sending.
     */
    private fun blockedReason(ctx: Context): String? {
        return try {
            val pm = ctx.packageManager
            val info = pm.getApplicationInfo(BuildConfig.APPLICATION_ID, 0)
            if ((info.flags and ApplicationInfo.FLAG_STOPPED) != 0) {
                "App 处于强制停止状态，组件收不到广播，打开一次 App 即可恢复"
            } else if (Build.VERSION.SDK_INT >= 33 &&
                pm.checkPermission(android.Manifest.permission.POST_NOTIFICATIONS, BuildConfig.APPLICATION_ID) !=
                PackageManager.PERMISSION_GRANTED) {
                "App 还没有通知权限，打开一次 App 授权"
            } else {
                null
            }
        } catch (t: Throwable) {
            "查 App 状态失败: $t"
        }
    }

    /**
     * Returns true only when sendBroadcast did not throw. The first failure is logged, and later
     * ones are silent.
     */
    private fun send(
        ctx: Context,
        on: Boolean,
        title: String,
        text: String,
        pkg: String,
        startedAt: Long,
        paused: Boolean,
    ): Boolean {
        return try {
            val intent = Intent("com.zalnevia.module.action.STATUS_NOTIFY")
                .setClassName(BuildConfig.APPLICATION_ID, STATUS_RECEIVER)
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("status_on", on)
                .putExtra("status_title", title)
                .putExtra("status_text", text)
                .putExtra("status_pkg", pkg)
                .putExtra("status_since", startedAt)
                .putExtra("status_paused", paused)
            ctx.sendBroadcast(intent)
            true
        } catch (t: Throwable) {
            if (!loggedFailure) {
                loggedFailure = true
                Engine.log(ctx, LogCat.DIAG, "status notification failed: $t")
            }
            false
        }
    }

    /**
     * Stores the same fields plus the write time. Failures are ignored so that the broadcast still
     * goes out.
     */
    private fun writeState(
        ctx: Context,
        on: Boolean,
        title: String,
        text: String,
        pkg: String,
        since: Long,
        paused: Boolean,
    ) {
        try {
            val json = JSONObject()
                .put("on", on)
                .put("title", title)
                .put("text", text)
                .put("pkg", pkg)
                .put("since", since)
                .put("paused", paused)
                .put("at", System.currentTimeMillis())
            Settings.Secure.putString(ctx.contentResolver, "vpn_autoswitch_status_notify", json.toString())
        } catch (_: Throwable) {
        }
    }

    private var lastStateKey: String? = null

    /**
     * Repeated calls with the same on, rule and since send nothing.
     */
    fun broadcastState(ctx: Context, on: Boolean, rule: String, since: Long) {
        val key = "$on|$rule|$since"
        if (key == lastStateKey) return
        lastStateKey = key
        try {
            val intent = Intent("com.zalnevia.action.VPN_STATE_CHANGED")
                .putExtra("state_on", on)
                .putExtra("state_rule", rule)
                .putExtra("state_since", since)
            ctx.sendBroadcast(intent)
        } catch (_: Throwable) {
        }
    }

    fun cancel(ctx: Context) {
        clearLegacy(ctx)
        // Nothing was sent since the last cancel, so there is no "off" state to push.
        if (lastKey == null) return
        lastKey = null
        writeState(ctx, false, "", "", "", 0L, false)
        send(ctx, false, "", "", "", 0L, false)
    }

    fun sync(
        ctx: Context,
        cfg: Config,
        rule: String,
        detail: String,
        since: Long,
        on: Boolean,
        paused: Boolean = false,
    ) {
        clearLegacy(ctx)
        // When the feature is off or no VPN package is configured, the status is withdrawn instead
        // of updated.
        if (!cfg.statusNotification || !cfg.enabled || cfg.vpnPackage.isEmpty()) {
            cancel(ctx)
            return
        }
        // since is not part of the key, so a new start time alone does not trigger a resend.
        val key = "$rule|$detail|$on|$paused"
        if (key == lastKey) return
        // lastKey is left unchanged, so the next sync tries again. The reason is logged only when
        // it differs from the previous one.
        blockedReason(ctx)?.let {
            if (it != lastBlockReason) {
                lastBlockReason = it
                Engine.log(ctx, LogCat.DIAG, "status notification skipped: $it")
            }
            return
        }
        lastBlockReason = null
        // The "paused" rule takes priority over the connection state.
        val state = if (rule == "paused") {
            "自动联动已暂停"
        } else if (on) {
            "VPN 已连接"
        } else {
            "VPN 未连接"
        }
        // For example, with detail "Home" the text becomes the state followed by " · Home".
        val text = if (detail.isEmpty()) state else "$state · $detail"
        val pkg = cfg.vpnPackage
        // The start time is sent only while connected; otherwise it is 0.
        val startedAt = if (on) since else 0L
        writeState(ctx, true, "VPN 自动开关", text, pkg, startedAt, paused)
        if (send(ctx, true, "VPN 自动开关", text, pkg, startedAt, paused)) {
            // The key is recorded only after a successful send, so a failed send is retried by the
            // next sync even when the input is unchanged.
            lastKey = key
            if (!loggedSent) {
                loggedSent = true
                Engine.log(ctx, LogCat.DIAG, "status notification -> app")
            }
        }
    }

    /**
     * Holds the last logged skip reason so each distinct reason is logged once in a row.
     */
    private var lastBlockReason: String? = null
}
