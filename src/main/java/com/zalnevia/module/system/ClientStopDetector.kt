/*
 * Keeps one most-recent stop record (package and elapsed-realtime time) under the object lock.
 * noteStop overwrites it, and consumeRecent clears it whenever the package matches, so each
 * recorded stop can return true at most once.
 */
package com.zalnevia.module.system

import android.os.SystemClock

/**
 * 记录最近一次客户端强停的包名与时间，供随后在时间窗口内一次性消费。
 */
object ClientStopDetector {
    const val STOP_SIGNAL_WINDOW_MS = 6000L

    @Volatile
    private var pkg: String? = null

    @Volatile
    private var stoppedAt: Long = 0L

    fun noteStop(pkg: String, now: Long = SystemClock.elapsedRealtime()) {
        if (pkg.isEmpty()) return
        synchronized(this) {
            this.pkg = pkg
            stoppedAt = now
        }
    }

    fun consumeRecent(pkg: String, now: Long, windowMs: Long = STOP_SIGNAL_WINDOW_MS): Boolean {
        if (pkg.isEmpty()) return false
        synchronized(this) {
            if (this.pkg == pkg) {
                val recorded = stoppedAt
                this.pkg = null
                stoppedAt = 0L
                if (recorded <= 0L) return false
                val age = now - recorded
                // Example: recorded 1000 and now 6999 give age 5999, which returns true. Now 7000,
                // or a now earlier than recorded, returns false.
                return age in 0 until windowMs
            }
        }
        return false
    }
}
