/*
 * Reflectively clears the stopped state of a package for user 0, first through the
 * PackageManagerInternal local service and, if that path throws or finds no service, through
 * IPackageManager built on the "package" binder. The result cache and the service handle are plain
 * fields shared without locking.
 */
package com.zalnevia.module.system

import android.os.IBinder
import java.util.HashSet

/**
 * 通过反射调用 setPackageStoppedState(pkg, false, 0)，把别的 App 设回非 Stopped 状态。
 *
 * 依次尝试：
 *   1. LocalServices 里的 PackageManagerInternal.setPackageStoppedState
 *   2. ServiceManager 的 "package" binder → IPackageManager.setPackageStoppedState
 *   3. 两者都失败就返回 false。
 * 成功过的包名记在 [unstopped] 里，之后直接返回 true。
 */
object Packages {
    private val unstopped = HashSet<String>()
    /**
     * Stored only when getService returns non-null, so a null lookup is retried on every call.
     */
    private var packageManagerInternal: Any? = null

    fun forget(pkg: String) { unstopped.remove(pkg) }

    fun unstop(pkg: String): Boolean {
        if (pkg.isEmpty()) return false
        // A cache hit does not check the package's current state; only forget makes the next call
        // reach the platform again.
        if (pkg in unstopped) return true
        try {
            val li = Class.forName("com.android.server.LocalServices")
            val pmIntClz = Class.forName("android.content.pm.PackageManagerInternal")
            var pmi = packageManagerInternal
            if (pmi == null) {
                // getService is static, hence the null receiver.
                pmi = li.getMethod("getService", Class::class.java).invoke(null, pmIntClz)
                packageManagerInternal = pmi
            }
            if (pmi != null) {
                // stopped=false, userId=0
                val setMethod = pmi.javaClass.getMethod(
                    "setPackageStoppedState", String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                setMethod.invoke(pmi, pkg, false, 0)
                unstopped += pkg
                return true
            }
        } catch (e: Throwable) { /* fall through */ }
        return try {
            val sm = Class.forName("android.os.ServiceManager")
            val getService = sm.getMethod("getService", String::class.java)
            val pmBinder = getService.invoke(null, "package")
            // A null or non-IBinder result leaves ipm null, giving false without an exception.
            val ipm = (pmBinder as? IBinder)?.let { binder ->
                val stubClz = Class.forName("android.content.pm.IPackageManager\$Stub")
                stubClz.getMethod("asInterface", IBinder::class.java).invoke(null, binder)
            }
            if (ipm == null) false else {
                val setMethod = ipm.javaClass.getMethod(
                    "setPackageStoppedState", String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                setMethod.invoke(ipm, pkg, false, 0)
                unstopped += pkg
                true
            }
        } catch (e: Throwable) {
            false
        }
    }
}
