/*
 * Stores two memos as strings under fixed Settings.Secure keys. The broadcast memo keeps one
 * package's failure count and last failure time, and reads as zero unless the package and age
 * check out. The prewarm memo is a plain value that is removed rather than stored blank. All
 * access goes through private helpers that swallow failures.
 */
package com.zalnevia.module.system

import android.content.Context
import android.provider.Settings

/**
 * 两份记在 Settings.Secure 里的备忘：
 *
 *  1. 广播对某个包不生效：记成「包名|失败次数|时间戳」，超过 [BROADCAST_MEMO_TTL_MS] 就不再作数。
 *  2. 预热不支持：存一个非空值；传 null 或空白就清掉。
 */
object ModuleState {

    private const val BROADCAST_KEY = "vpn_autoswitch_broadcast_ineffective"
    private const val PREWARM_KEY = "vpn_autoswitch_prewarm_unsupported"

    /** 广播备忘的有效期：7 天。 */
    const val BROADCAST_MEMO_TTL_MS: Long = 7 * 86_400_000L

    /** 当前对 pkg 记录的「广播无效」次数；包名不符、过期或格式不对都算 0。 */
    fun broadcastFailures(context: Context?, pkg: String): Int {
        if (pkg.isEmpty()) return 0
        val raw = read(context, BROADCAST_KEY) ?: return 0
        val parts = raw.split(0x7C.toChar())
        if (parts.size != 3 || parts[0] != pkg) return 0
        val at = parts[2].toLongOrNull() ?: return 0
        // Age is now minus the stored time, so a timestamp in the future or older than seven days
        // reads as zero.
        if (System.currentTimeMillis() - at !in 0..BROADCAST_MEMO_TTL_MS) return 0
        return parts[1].toIntOrNull()?.coerceAtLeast(0) ?: 0
    }

    /** 广播回执：成功就清掉备忘；失败就把次数加一并记下当前时间。 */
    fun noteBroadcastResult(context: Context?, pkg: String, success: Boolean) {
        if (pkg.isEmpty()) return
        if (success) {
            remove(context, BROADCAST_KEY)
        } else {
            // The count starts from the current read, so an expired memo or one for another
            // package restarts at 1. Only one package is kept, so this write replaces any other
            // package's memo.
            val n = broadcastFailures(context, pkg) + 1
            write(context, BROADCAST_KEY, "$pkg|$n|${System.currentTimeMillis()}")
        }
    }

    /** 记下的值；没记或为空白时返回 null。 */
    fun prewarmUnsupported(context: Context?): String? =
        read(context, PREWARM_KEY).takeUnless { it.isNullOrBlank() }

    /** 写入预热备忘；传 null 或空白就清掉。 */
    fun setPrewarmUnsupported(context: Context?, value: String?) {
        if (value.isNullOrBlank()) remove(context, PREWARM_KEY) else write(context, PREWARM_KEY, value)
    }

    /**
     * A null context or a throwing settings call yields null, which the callers treat as no memo.
     */
    private fun read(context: Context?, key: String): String? = runCatching {
        Settings.Secure.getString(context?.contentResolver ?: return null, key)
    }.getOrNull()

    private fun write(context: Context?, key: String, value: String) {
        runCatching { Settings.Secure.putString(context?.contentResolver ?: return, key, value) }
    }

    private fun remove(context: Context?, key: String) {
        runCatching { Settings.Secure.putString(context?.contentResolver ?: return, key, null) }
    }
}
