package com.zalnevia.module.system

import android.content.pm.ApplicationInfo
import de.robv.android.xposed.XposedBridge
import java.lang.reflect.Field

/**
 * Reflective access to fields of the system server's ProcessRecord. The info and
 * processName fields are resolved once; pid fields are looked up lazily and cached.
 */
object ProcessRecords {
    private const val TAG = "ZalneVia"

    private var loader: ClassLoader? = null
    /**
     * Set before the lookup so a failed or partial resolve is never retried; fields that failed
     * stay null for the life of the process.
     */
    private var resolved = false
    private var infoField: Field? = null
    private var processNameField: Field? = null
    private val pidFields = HashMap<String, Field?>() // field name -> resolved field (only successful lookups are stored)

    fun attach(classLoader: ClassLoader) { loader = classLoader }

    @Synchronized
    private fun resolve() {
        if (resolved) return
        resolved = true
        try {
            // initialize=false loads the class without running its static initializers.
            val c = Class.forName("com.android.server.am.ProcessRecord", false, loader)
            val info = runCatching { c.getDeclaredField("info").apply { isAccessible = true } }.getOrNull()
            val name = runCatching { c.getDeclaredField("processName").apply { isAccessible = true } }.getOrNull()
            infoField = info; processNameField = name
            XposedBridge.log("[$TAG] ProcessRecord resolver: info=$info name=$name")
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] ProcessRecord resolve failed: $t")
        }
    }

    /** ProcessRecord.info.packageName, or null if unavailable. */
    fun packageOf(processRecord: Any): String? {
        resolve()
        try {
            // A non-ApplicationInfo value, or a read failure, yields null rather than throwing.
            infoField?.get(processRecord)?.let { info ->
                if (info is ApplicationInfo) return info.packageName
            }
        } catch (_: Throwable) { }
        return null
    }

    /** ProcessRecord.pid, or -1 on failure. */
    fun pidOf(processRecord: Any): Int {
        resolve()
        for (fieldName in PID_FIELDS) {
            // Failed lookups are not cached, so a missing name is looked up again by reflection on
            // every call.
            val f = pidFields[fieldName] ?: run {
                val resolved = runCatching {
                    Class.forName("com.android.server.am.ProcessRecord", false, loader)
                        .getDeclaredField(fieldName).apply { isAccessible = true }
                }.getOrNull()
                if (resolved != null) pidFields[fieldName] = resolved
                resolved
            }
            if (f == null) continue
            val pid = try { f.get(processRecord) } catch (_: Throwable) { null }
            // A non-Int value falls through to the next candidate name instead of being cast.
            if (pid is Int) return pid
        }
        return MISSING_PID
    }

    /** ProcessRecord.processName, or null. */
    fun processNameOf(processRecord: Any): String? {
        resolve()
        try {
            (processNameField?.get(processRecord) as? String)?.let { return it }
        } catch (_: Throwable) { }
        return null
    }

    private const val MISSING_PID = -1

    /** Candidate field names holding the process id, tried in order. */
    private val PID_FIELDS = arrayOf("pid", "mPid")
}
