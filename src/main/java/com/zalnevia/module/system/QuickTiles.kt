package com.zalnevia.module.system

import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * Clicks a Quick Settings tile through hidden StatusBarManager / IStatusBarService
 * methods. Best-effort: once no path works, further clicks are skipped.
 */
object QuickTiles {
    /** Set once no clickTile path is available; later clicks return false immediately. */
    private var unsupported = false

    /**
     * Takes the first QS_TILE service whose package matches; null when there is none or the query
     * throws.
     */
    fun find(ctx: Context, pkg: String): ComponentName? = try {
        val resolved = ctx.packageManager.queryIntentServices(
            Intent("android.service.quicksettings.action.QS_TILE").setPackage(pkg), 0
        ).firstOrNull { it.serviceInfo.packageName == pkg }
        resolved?.let { ComponentName(it.serviceInfo.packageName, it.serviceInfo.name) }
    } catch (_: Throwable) { null }

    /** Returns true if the injected tile click was issued; false if the API is unavailable. */
    fun click(ctx: Context, component: ComponentName): Boolean {
        // Once set, the flag is never cleared, so a later-available API is not retried until the
        // process restarts.
        if (unsupported) return false
        if (viaStatusBarManager(ctx, component)) return true
        if (viaStatusBarService(component)) return true
        unsupported = true
        // Logged only once, on the call that sets the flag.
        ModuleLog.append(ctx, "当前系统没有可用的 clickTile 接口，磁贴方式不可用（不影响 always-on 方式）")
        return false
    }

    /** Try clickTile / clickTileInternal / clickTile(ComponentName, int) — whichever the ROM exports. */
    private fun viaStatusBarManager(ctx: Context, component: ComponentName): Boolean {
        val sm = runCatching { ctx.getSystemService("statusbar") as? StatusBarManager }.getOrNull()
            ?: return false
        val cls = sm.javaClass
        // Order matters: the first variant that exists and invokes without throwing wins; the
        // two-argument form is called with 0.
        return invokeIfPresent(cls, sm, "clickTile", arrayOf(ComponentName::class.java), component) != null
            || invokeIfPresent(cls, sm, "clickTileInternal", arrayOf(ComponentName::class.java), component) != null
            || invokeIfPresent(cls, sm,
                "clickTile", arrayOf(ComponentName::class.java, Int::class.javaPrimitiveType!!),
                component, 0) != null
    }

    /** Invokes the method if it exists; null when it is missing or the call fails. */
    private fun invokeIfPresent(
        cls: Class<*>,
        receiver: Any,
        name: String,
        parameters: Array<Class<*>>,
        vararg args: Any
    ): Boolean? {
        return runCatching {
            // The inner return exits invokeIfPresent with null, so a missing method reads the same
            // as a failed call.
            val method = runCatching { cls.getMethod(name, *parameters) }.getOrNull() ?: return null
            method.invoke(receiver, *args)
        }.fold(onSuccess = { true }, onFailure = { null })
    }

    /** Fallback: `IStatusBarService.clickTile` through ServiceManager. */
    private fun viaStatusBarService(component: ComponentName): Boolean = runCatching {
        val sm = Class.forName("android.os.ServiceManager")
            .getMethod("getService", String::class.java)
            .invoke(null, "statusbar") as? IBinder ?: return false
        val stub = Class.forName("com.android.internal.statusbar.IStatusBarService\$Stub")
        val svc = stub.getMethod("asInterface", IBinder::class.java).invoke(null, sm)
        // getMethod on the proxy class finds only public methods, including inherited ones.
        val method = svc?.javaClass?.getMethod("clickTile", ComponentName::class.java)
        if (svc != null && method != null) {
            method.invoke(svc, component); true
        } else false
    }.getOrDefault(false)
}
