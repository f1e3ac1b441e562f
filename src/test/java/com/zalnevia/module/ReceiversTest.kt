package com.zalnevia.module

import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test fun packageRemovedPrunesItFromBothLists() {
        Config.save(app, Config(targets = setOf("gone.app", "kept.app"), offTargets = setOf("gone.app")))
        PackageRemovedReceiver().onReceive(app, Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:gone.app")))
        val cfg = Config.load(app)
        assertEquals(setOf("kept.app") to emptySet<String>(), cfg.targets to cfg.offTargets)
    }

    private fun forwarded(action: String, token: String?): List<Intent> {
        shadowOf(app).clearBroadcastIntents()
        ExternalCommandReceiver().onReceive(app, Intent(action).apply { token?.let { putExtra("external_token", it) } })
        return shadowOf(app).broadcastIntents
    }

    @Test fun externalCommandNeedsTheToken() {
        Config.save(app, Config(externalToken = "secret"))
        val sent = forwarded("com.zalnevia.module.action.EXTERNAL_ON", "secret")
        assertEquals(listOf("com.zalnevia.module.action.EXTERNAL_ON" to "android"), sent.map { it.action to it.`package` })
        assertTrue(forwarded("com.zalnevia.module.action.EXTERNAL_OFF", "wrong").isEmpty())
        assertTrue(forwarded("com.zalnevia.module.action.EXTERNAL_OFF", null).isEmpty())
        assertTrue(forwarded("com.zalnevia.module.action.CLEAR_LOG", "secret").isEmpty())
        Config.save(app, Config(externalToken = ""))
        assertTrue(forwarded("com.zalnevia.module.action.TOGGLE_PAUSE", "").isEmpty())
    }

    private fun status(extras: Intent.() -> Unit) {
        val receiver = StatusNotifyReceiver()
        // As delivered by the system: sent from the system uid.
        receiver.pendingResult = BroadcastReceiver.PendingResult(
            0, null, null, 0, false, false, false, null, 0, 0, Process.SYSTEM_UID, "android",
        )
        receiver.onReceive(app, Intent("com.zalnevia.module.action.STATUS_NOTIFY").apply(extras))
    }

    @Test fun statusNotificationShownThenCancelled() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val nm = app.getSystemService(NotificationManager::class.java)
        status {
            putExtra("status_on", true); putExtra("status_title", "VPN 已连接"); putExtra("status_text", "target")
            putExtra("status_since", System.currentTimeMillis() - 90_000)
        }
        val shown = shadowOf(nm).allNotifications.single()
        assertTrue(shown.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("暂停联动", shown.actions.single().title)
        assertEquals("VPN 已连接", shadowOf(shown).contentTitle)
        status { putExtra("status_on", false) }
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }
}
