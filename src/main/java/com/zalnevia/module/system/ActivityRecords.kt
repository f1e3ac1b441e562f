package com.zalnevia.module.system

import android.os.IBinder
import de.robv.android.xposed.XposedBridge
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Resolves the owning package of an ActivityRecord, or of an activity token,
 * by reflection into `com.android.server.wm.ActivityRecord`.
 * Must be [attach]ed to a class loader that can see that class before use.
 */
internal object ActivityRecords {

    private const val TAG = "ZalneVia"

    private var loader: ClassLoader? = null
    private var resolved = false
    // ActivityRecord.forTokenLocked / ActivityRecord.forToken:
    // IBinder -> ActivityRecord | null.
    private var forToken: Method? = null
    // ActivityRecord.packageName.
    private var packageNameField: Field? = null

    @Synchronized
    private fun resolve() {
        if (resolved) return
        resolved = true
        try {
            val arCls = Class.forName("com.android.server.wm.ActivityRecord", false, loader)
            for (m in arrayOf("forTokenLocked", "forToken")) {
                val f = try {
                    arCls.getDeclaredMethod(m, IBinder::class.java).apply { isAccessible = true }
                } catch (_: Throwable) { null }
                if (f != null) { forToken = f; break }
            }
            packageNameField = try {
                arCls.getDeclaredField("packageName").apply { isAccessible = true }
            } catch (_: Throwable) { null }
            XposedBridge.log("[$TAG] ActivityRecord resolver: method=$forToken field=$packageNameField")
        } catch (t: Throwable) {
            XposedBridge.log("[$TAG] ActivityRecord resolve failed: $t")
        }
    }

    fun attach(classLoader: ClassLoader) { loader = classLoader }

    /** Read an ActivityRecord's packageName, or null if unreadable. */
    fun packageOf(record: Any?): String? {
        if (record == null) return null
        resolve()
        return try {
            val f = packageNameField ?: return null
            f.get(record) as? String
        } catch (_: Throwable) { null }
    }

    /**
     * Resolve an activity token to its owner package, or null if the record
     * can't be resolved.
     */
    fun packageOfToken(token: IBinder): String? {
        resolve()
        val f = forToken ?: return null
        // Any failure of the reflective call is reported as null.
        val record = try { f.invoke(null, token) } catch (_: Throwable) { null } ?: return null
        return packageOf(record)
    }
}
