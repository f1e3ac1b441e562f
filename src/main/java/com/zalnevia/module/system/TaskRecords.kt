/*
 * Maps an Android task object, or a task id looked up through a service's mRootWindowContainer, to
 * the package name of the app that owns it. packageOfTaskId first calls resolveService to cache
 * the container field and the anyTaskForId overloads for the service's class, then fetches the
 * task and passes it to packageOf. packageOf prefers the base intent's component package, and
 * otherwise takes the root activity through a getter or a field and hands it to
 * ActivityRecords.packageOf. Each reflective step catches its errors and returns null.
 */
package com.zalnevia.module.system

import android.content.Intent
import de.robv.android.xposed.XposedBridge
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Package lookup for tasks via reflection. Field and method lookups are cached
 * per service class.
 */
object TaskRecords {
    private const val TAG = "ZalneVia"
    /**
     * Passed as the mode argument of the two-argument anyTaskForId overload; the one-argument
     * overload takes no mode.
     */
    private const val MATCH_ATTACHED_OR_RECENT = 1

    /**
     * Cache key for the three lookups below; resolveService compares it by identity with the
     * service's runtime class.
     */
    private var serviceClass: Class<*>? = null
    private var rootContainerField: Field? = null
    private var anyTaskWithMode: Method? = null
    private var anyTaskWithoutMode: Method? = null

    /** Task -> package via baseIntent.component.packageName (with rootActivity fallback). */
    fun packageOf(obj: Any?): String? {
        obj ?: return null
        val baseIntent = invokeNoArg(obj, "getBaseIntent") as? Intent
        baseIntent?.component?.packageName?.let { return it }
        val root = invokeNoArg(obj, "getRootActivity")
            ?: fieldOf(obj, "rootActivity", "mRootActivity")
        return ActivityRecords.packageOf(root)
    }

    /** taskId -> task via the RootWindowContainer -> package. */
    fun packageOfTaskId(service: Any, taskId: Int): String? {
        resolveService(service)
        val root = try {
            rootContainerField?.get(service)
        } catch (_: Throwable) {
            null
        }
        if (root == null) return null
        // The two-argument overload is tried first, and a null result falls back to the
        // one-argument overload. Both calls share one try block, so an exception in the first call
        // skips the fallback.
        val task = try {
            anyTaskWithMode?.invoke(root, taskId, MATCH_ATTACHED_OR_RECENT)
                ?: anyTaskWithoutMode?.invoke(root, taskId)
        } catch (_: Throwable) {
            null
        }
        return packageOf(task)
    }

    // ---- Reflection helpers ----

    private fun invokeNoArg(target: Any, vararg names: String): Any? {
        // Walks from the runtime class up through each superclass and tries every name at each
        // level, because getDeclaredMethod sees only one class's own members. The return inside
        // runCatching exits the function directly, and a missing or throwing method moves on to
        // the next name.
        var clazz: Class<*>? = target.javaClass
        while (clazz != null) {
            for (name in names) {
                runCatching {
                    return clazz.getDeclaredMethod(name).apply { isAccessible = true }.invoke(target)
                }
            }
            clazz = clazz.superclass
        }
        return null
    }

    /**
     * Same class walk as invokeNoArg, but it reads fields instead of calling methods.
     */
    private fun fieldOf(target: Any, vararg names: String): Any? {
        var clazz: Class<*>? = target.javaClass
        while (clazz != null) {
            for (name in names) {
                runCatching {
                    return clazz.getDeclaredField(name).apply { isAccessible = true }.get(target)
                }
            }
            clazz = clazz.superclass
        }
        return null
    }

    @Synchronized // re-resolves only when the service class changes
    private fun resolveService(service: Any) {
        // The same class keeps the cached lookups. A different class resets the field and repeats
        // the whole search.
        if (serviceClass === service.javaClass) return
        serviceClass = service.javaClass
        rootContainerField = null
        var c: Class<*>? = service.javaClass
        // The loop stops at the first class in the hierarchy that declares mRootWindowContainer.
        while (c != null && rootContainerField == null) {
            rootContainerField = runCatching { c.getDeclaredField("mRootWindowContainer").apply { isAccessible = true } }.getOrNull()
            c = c.superclass
        }
        // Methods are looked up on the field's declared type. If no field was found, rootClass is
        // null and both method lookups become null.
        val rootClass = rootContainerField?.type
        anyTaskWithMode = methodOf(rootClass, "anyTaskForId", Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
        anyTaskWithoutMode = methodOf(rootClass, "anyTaskForId", Int::class.javaPrimitiveType!!)
        XposedBridge.log("[$TAG] Task resolver: field=$rootContainerField withMode=$anyTaskWithMode withoutMode=$anyTaskWithoutMode")
    }

    private fun methodOf(clazz: Class<*>?, name: String, vararg parameterTypes: Class<*>?): Method? {
        if (clazz == null) return null
        // Searches only the given class's own declared methods, not its superclasses.
        return runCatching { clazz.getDeclaredMethod(name, *parameterTypes).apply { isAccessible = true } }.getOrNull()
    }
}
