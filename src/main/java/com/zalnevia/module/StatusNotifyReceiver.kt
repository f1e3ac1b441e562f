/*
 * Shows or clears one ongoing status notification, driven either by a broadcast or by a JSON
 * mirror stored in Settings.Secure. onReceive and replay both turn their input into title, text,
 * package, start time and paused flag, then pass these to render, or call cancel when the status
 * is off. render registers the channel, builds the notification with a click target and a
 * pause/resume action, and posts it under one fixed id, so each new status replaces the previous
 * one.
 */
package com.zalnevia.module

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import org.json.JSONObject

/**
 * 系统级状态置顶通知的渲染器。
 *
 * 收到状态广播后渲染或取消状态通知；另可从 Settings.Secure 中的镜像重放最近的状态。
 * 本类不读 Config，渲染失败一律吞掉，只退化为"没有状态通知"。
 */
class StatusNotifyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.zalnevia.module.action.STATUS_NOTIFY") return
        // Android 14 起可校验发送方 uid，只接受 system uid 发来的广播
        if (Build.VERSION.SDK_INT >= 34 && sentFromUid != Process.SYSTEM_UID) return
        // A missing status_on extra defaults to false, so such a broadcast cancels the
        // notification rather than showing an empty one.
        if (!intent.getBooleanExtra("status_on", false)) {
            cancel(context)
            return
        }
        val title = intent.getStringExtra("status_title") ?: ""
        val text = intent.getStringExtra("status_text") ?: ""
        val pkg = intent.getStringExtra("status_pkg") ?: ""
        // Zero, or a missing extra, makes render hide the timestamp instead of starting a
        // chronometer.
        val since = intent.getLongExtra("status_since", 0L)
        render(
            context,
            title,
            text,
            pkg,
            since,
            intent.getBooleanExtra("status_paused", false),
        )
    }

    companion object {
        private const val CHANNEL_ID = "vpn_autoswitch_status"
        private const val NOTIFICATION_ID = 22096

        // 超过此年龄（10 分钟）的镜像不重放
        private const val REPLAY_MAX_AGE_MS = 600000L

        /** 渲染系统级状态通知；渲染中的任何异常吞掉。 */
        private fun render(context: Context, title: String, text: String, pkg: String, since: Long, paused: Boolean) {
            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            if (Build.VERSION.SDK_INT >= 33 &&
                context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) !=
                    android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                // 未授予通知权限，直接不显示
                return
            }
            try {
                // The channel must exist before notify; re-creating it with the same id on every
                // render does not add a second channel.
                ensureChannel(nm)
                val b = Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_vpn_key)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(openTarget(context, pkg))
                    .addAction(togglePauseAction(context, paused))
                // since is the epoch millisecond when the status began; for example since = now −
                // 90000 shows a counting-up chronometer starting at 1:30.
                if (since > 0L) {
                    b.setWhen(since).setUsesChronometer(true)
                } else {
                    b.setShowWhen(false)
                }
                nm.notify(NOTIFICATION_ID, b.build())
            } catch (_: Throwable) {
                // 静默吞：状态通知只是副作用
            }
        }

        /** 恢复/暂停联动动作：向 android 包发 TOGGLE_PAUSE 广播。 */
        private fun togglePauseAction(context: Context, paused: Boolean): Notification.Action {
            val intent = Intent("com.zalnevia.module.action.TOGGLE_PAUSE").setPackage("android")
            val pi = PendingIntent.getBroadcast(
                context, if (paused) 1 else 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val label = if (paused) "恢复联动" else "暂停联动"
            val act = Notification.Action.Builder(null, label, pi).build()
            return act
        }

        /** 清状态置顶通知。 */
        fun cancel(context: Context) {
            runCatching {
                context.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
            }
        }

        /** 从 Settings.Secure 镜像读取并重放状态通知。 */
        fun replay(context: Context) {
            val raw = runCatching {
                Settings.Secure.getString(context.contentResolver, "vpn_autoswitch_status_notify")
            }.getOrNull()
            // A missing, unreadable or empty setting ends replay without touching any notification
            // already posted.
            if (raw.isNullOrEmpty()) return
            val obj = try { JSONObject(raw) } catch (_: Throwable) { return }
            if (!obj.optBoolean("on", false)) {
                cancel(context)
                return
            }
            // 无时间戳或镜像过旧时不重放
            val at = obj.optLong("at", 0L)
            // Example: a mirror written at 1,000,000 is replayed only while the clock reads at
            // most 1,600,000.
            if (at <= 0L || System.currentTimeMillis() - at > REPLAY_MAX_AGE_MS) return
            render(
                context,
                obj.optString("title"),
                obj.optString("text"),
                obj.optString("pkg"),
                obj.optLong("since", 0L),
                obj.optBoolean("paused", false),
            )
        }

        /** 状态置顶通知专用频道：importance low、不显示角标。 */
        private fun ensureChannel(nm: NotificationManager) {
            val id = CHANNEL_ID
            val ch = NotificationChannel(
                id, "运行状态", NotificationManager.IMPORTANCE_LOW
            )
            ch.description = "显示 VPN 当前是否连接，以及命中的规则"
            ch.setShowBadge(false)
            nm.createNotificationChannel(ch)
        }

        /** 状态置顶通知点击目标：优先打开传入的 pkg，取不到回本应用。 */
        private fun openTarget(context: Context, pkg: String): PendingIntent? = runCatching {
            // An empty pkg becomes null, so the chain falls through to the fixed fallback
            // package's launch intent, then to MainActivity in this app.
            val p = pkg.takeIf { it.isNotEmpty() }
            val launch = p?.let { context.packageManager.getLaunchIntentForPackage(it) }
                ?: context.packageManager.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)
                ?: Intent(context, MainActivity::class.java)
            // NEW_TASK is needed because the activity is started from outside an activity context;
            // CLEAR_TOP removes activities above an existing instance of the target.
            launch.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            PendingIntent.getActivity(
                context, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }.getOrNull()
    }
}
