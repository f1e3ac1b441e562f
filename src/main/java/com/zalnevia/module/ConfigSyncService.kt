package com.zalnevia.module

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started by the module's engine only to bring this app's process up, so that ConfigProvider can
 * answer; it has nothing to do and stops itself.
 */
class ConfigSyncService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
