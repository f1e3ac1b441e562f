/*
 * Keeps the module's log as timestamped lines in memory and mirrors them to one Settings.Secure
 * string joined by newlines. The first append loads the stored text once; later appends trim to
 * the cap and then either write at once or, after attach supplies a handler, post one delayed
 * flush that absorbs further appends. clear and write replace the buffer, cancel any posted flush
 * and write straight away, all under the object's lock.
 */
package com.zalnevia.module.system

import android.content.Context
import android.os.Handler
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * 模块自己的日志：最多保留 [MAX_LINES] 行，存在 Settings.Secure 的 [KEY] 下。
 */
object ModuleLog {
    const val KEY = "vpn_autoswitch_log" // Settings.Secure
    private const val MAX_LINES = 300
    private const val FLUSH_DELAY_MS = 300L
    private val buffer = ArrayList<String>(MAX_LINES)
    private var loaded = false
    /**
     * Context the next flush writes through; flush does nothing while it is still null.
     */
    private var pending: Context? = null
    private var scheduled = false
    private val format = SimpleDateFormat("HH:mm:ss", Locale.US)
    private var flushHandler: Handler? = null
    private val flushTask = Runnable { flush() }

    private fun ensureLoaded(context: Context) {
        if (loaded) return
        loaded = true
        // A missing key or a failed read both become an empty string, which loads no lines after
        // the blank filter.
        val raw = try { Settings.Secure.getString(context.contentResolver, KEY) } catch (e: Throwable) { null } ?: ""
        buffer.addAll(raw.split('\n').filter { it.isNotBlank() })
        // Drops the oldest lines first, so 305 stored lines load as the newest 300.
        while (buffer.size > MAX_LINES) buffer.removeAt(0)
    }

    @Synchronized
    private fun flush() {
        // Reset first so the next append posts a fresh flush instead of waiting on one that has
        // already run.
        scheduled = false
        val ctx = pending ?: return
        try { Settings.Secure.putString(ctx.contentResolver, KEY, buffer.joinToString("\n")) } catch (e: Throwable) {}
    }

    @Synchronized
    fun append(ctx: Context?, message: String) {
        ctx ?: return
        ensureLoaded(ctx)
        buffer.add(format.format(Date()) + "  " + message)
        while (buffer.size > MAX_LINES) buffer.removeAt(0)
        pending = ctx
        val handler = flushHandler
        if (handler == null) {
            flush()
        } else if (!scheduled) {
            // Appends arriving within the 300 ms window see scheduled set and ride on the flush
            // already posted.
            scheduled = true
            handler.postDelayed(flushTask, FLUSH_DELAY_MS)
        }
    }

    // 设置了 handler 后 append() 延迟 FLUSH_DELAY_MS 合并写盘；没设置时每次 append() 同步写盘。
    fun attach(handler: Handler) {
        flushHandler = handler
    }

    /** 清空日志——返回后仍可继续写入。 */
    @Synchronized
    fun clear(ctx: Context) {
        buffer.clear()
        loaded = true
        pending = ctx
        scheduled = false
        // A pending delayed flush would only rewrite the same buffer, so it is removed here and
        // the write happens now.
        flushHandler?.removeCallbacks(flushTask)
        flush()
    }

    /** 已加载就返回内存里的缓冲，否则直接读 Settings.Secure。 */
    @Synchronized
    fun read(ctx: Context): String {
        if (loaded) return buffer.joinToString("\n")
        return try { Settings.Secure.getString(ctx.contentResolver, KEY) ?: "" } catch (e: Throwable) { "" }
    }

    /** 用 [lines] 整体替换日志并立即写盘。 */
    @Synchronized
    fun write(ctx: Context, lines: List<String>) {
        buffer.clear()
        // 过滤空行，最多保留最新 MAX_LINES 行
        buffer.addAll(lines.filter { it.isNotBlank() }.takeLast(MAX_LINES))
        loaded = true
        pending = ctx
        scheduled = false
        flushHandler?.removeCallbacks(flushTask)
        flush()
    }
}
