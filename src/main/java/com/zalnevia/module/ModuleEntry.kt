package com.zalnevia.module

import android.app.Notification
import android.content.Context
import com.zalnevia.module.system.ActivityRecords
import com.zalnevia.module.system.ClientStartGuard
import com.zalnevia.module.system.ConfigRepo
import com.zalnevia.module.system.Engine
import com.zalnevia.module.system.ModuleLog
import com.zalnevia.module.system.ProcessRecords
import com.zalnevia.module.system.TaskRecords
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.XposedHelpers
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.lang.reflect.Method

/**
 * Hooks system_server only (package "android").
 *
 * We hook:
 *   • ActivityTaskManagerService.startActivity* / activityResumed / ActivityRecord.setState
 *     → app launches and RESUMED enters.
 *   • ActivityManagerService / ProcessList handleAppDiedLocked / appDiedLocked
 *     → process-death signals.
 *   • ActivityTaskSupervisor.removeTask / ActivityTaskManagerService.removeTask
 *     → task-removal signal.
 *   • ActiveServices.bindServiceLocked / startServiceLocked / startServiceInPackage
 *     → service starts of clients blocked by ClientStartGuard.
 *   • NotificationManagerService.enqueueNotificationInternal
 *     → always-on VPN system notification (hidden when configured).
 */
class ModuleEntry : IXposedHookLoadPackage {

    private companion object {
        // Classes and method names that may carry process-death handling.
        val PROCESS_HOLDERS = arrayOf(
            "com.android.server.am.ActivityManagerService",
            "com.android.server.am.ProcessList",
        )
        val DEATH_METHODS = arrayOf("handleAppDiedLocked", "appDiedLocked")
    }

    private var blockedStarts = 0
    private var suppressedLogged = false

    /** Look up a system_server class, tolerating its absence across Android builds. */
    private fun findClass(name: String, loader: ClassLoader?): Class<*>? = try {
        XposedHelpers.findClass(name, loader)
    } catch (t: Throwable) {
        XposedBridge.log("[ZalneVia] class not found: $name (${t})")
        null
    }

    /**
     * Resolves the first ProcessRecord argument to its package and reports the
     * death only when the record's process name is the package's main process.
     */
    private fun handleDeathArgs(args: Array<Any?>?, methodName: String? = null) {
        // Only arguments whose runtime class is exactly ProcessRecord match; a subclass or wrapper
        // is skipped and the death goes unreported.
        val app = args?.firstOrNull { it?.javaClass?.name == "com.android.server.am.ProcessRecord" }
            ?: return
        val pkg = ProcessRecords.packageOf(app) ?: return
        // A record without a process name is treated as the main process.
        val procName = ProcessRecords.processNameOf(app) ?: pkg
        // Deaths of secondary processes (e.g. "pkg:remote") are dropped, so only the main process
        // ending counts as the app dying.
        if (procName != pkg) return
        val pid = ProcessRecords.pidOf(app)
        val reason = "${methodName ?: "unknown"}, pid=$pid"
        Engine.onProcessDied(pkg, reason)
    }

    /** ActivityRecord.setState(RESUMED) → foreground app. */
    private fun hookActivityRecordState(loader: ClassLoader?): Int {
        val arCls = findClass("com.android.server.wm.ActivityRecord", loader) ?: return 0
        val hooks = XposedBridge.hookAllMethods(arCls, "setState",
            object : XC_MethodHook() {
                override fun beforeHookedMethod(param: MethodHookParam) {
                    try {
                        // The state enum is matched by name rather than by class, so it works
                        // whichever enum type the build declares.
                        val s = param.args.getOrNull(0) as? Enum<*>
                        if (s != null && s.name == "RESUMED") {
                            val pkg = ActivityRecords.packageOf(param.thisObject)
                            if (pkg != null) Engine.onForeground(pkg)
                        }
                    } catch (t: Throwable) {
                        XposedBridge.log(t)
                    }
                }
            })
        return hooks.size
    }

    /** ActivityTaskManagerService.activityResumed(IBinder) → foreground app by activity token. */
    private fun hookActivityResumed(loader: ClassLoader?): Int {
        val atmsCls = findClass(
            "com.android.server.wm.ActivityTaskManagerService", loader,
        ) ?: return 0
        val hooks = XposedBridge.hookAllMethods(atmsCls, "activityResumed",
            object : XC_MethodHook() {
                override fun beforeHookedMethod(param: MethodHookParam) {
                    try {
                        val token = param.args.getOrNull(0) as? android.os.IBinder ?: return
                        val pkg = ActivityRecords.packageOfToken(token) ?: return
                        Engine.onForeground(pkg)
                    } catch (t: Throwable) {
                        XposedBridge.log(t)
                    }
                }
            })
        return hooks.size
    }

    private fun hookActivityStart(loader: ClassLoader?): Int {
        val atmsCls = findClass(
            "com.android.server.wm.ActivityTaskManagerService", loader,
        ) ?: return 0
        val hook = object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                try {
                    // The first Intent argument is taken as the launch target; calls without an
                    // Intent are ignored.
                    val intent = param.args.firstNotNullOfOrNull { it as? android.content.Intent } ?: return
                    // An explicit component wins over the Intent's package; implicit intents with
                    // neither are skipped.
                    val pkg = intent.component?.packageName ?: intent.getPackage()
                    if (!pkg.isNullOrEmpty()) Engine.onAppLaunching(pkg)
                } catch (t: Throwable) {
                    XposedBridge.log(t)
                }
            }
        }
        var count = 0
        // Overloads of all three names are hooked with the same callback, so one launch routed
        // through several of them may report the same package more than once.
        for (m in arrayOf("startActivity", "startActivityAsUser", "startActivityAsUserEvenIfSleeping")) {
            count += XposedBridge.hookAllMethods(atmsCls, m, hook).size
        }
        return count
    }

    private fun hookProcessDeath(loader: ClassLoader?): Int {
        val hook = object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                try {
                    // Runs before the death is processed, while the ProcessRecord still carries
                    // its package, name and pid.
                    handleDeathArgs(param.args, param.method?.name)
                } catch (t: Throwable) {
                    XposedBridge.log(t)
                }
            }
        }
        var count = 0
        // Holders missing on this build are skipped; each found class gets both method names, and
        // absent names add zero.
        for (holder in PROCESS_HOLDERS) {
            val cls = findClass(holder, loader) ?: continue
            for (name in DEATH_METHODS) {
                count += XposedBridge.hookAllMethods(cls, name, hook).size
            }
        }
        return count
    }

    /**
     * Hook removeTask on whichever of the task holders the running Android build exposes.
     */
    private fun hookTaskRemoved(loader: ClassLoader?): Int {
        val hook = object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                try {
                    // A trailing String argument, when present, must be the
                    // "remove-task" reason for a Task-object call to count.
                    val reason = param.args.lastOrNull() as? String
                    // Task-object overloads are tried first; the int-id path below only runs when
                    // no Task or TaskRecord argument is present.
                    val taskObj = param.args.firstOrNull { isTaskLike(it) }
                    if (taskObj != null) {
                        // Removals carrying any other reason string are not user task removals and
                        // are ignored.
                        if (reason != null && reason != "remove-task") return
                        val pkg = TaskRecords.packageOf(taskObj) ?: return
                        Engine.onTaskRemoved(pkg)
                        return
                    }
                    // Single int argument: a task id, resolved through the hooked instance.
                    if (param.args.size == 1) {
                        val taskId = (param.args[0] as? Int) ?: return
                        val pkg = TaskRecords.packageOfTaskId(param.thisObject, taskId) ?: return
                        Engine.onTaskRemoved(pkg)
                    }
                } catch (t: Throwable) {
                    XposedBridge.log(t)
                }
            }
        }
        var count = 0
        for (holderName in arrayOf(
            "com.android.server.wm.ActivityTaskSupervisor",
            "com.android.server.wm.ActivityTaskManagerService",
        )) {
            val cls = findClass(holderName, loader) ?: continue
            count += XposedBridge.hookAllMethods(cls, "removeTask", hook).size
        }
        return count
    }

    private fun hookClientStarts(loader: ClassLoader?): Int {
        val cls = findClass("com.android.server.am.ActiveServices", loader) ?: return 0
        val hook = object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                try {
                    val intent = param.args.firstNotNullOfOrNull { it as? android.content.Intent } ?: return
                    val pkg = intent.component?.packageName ?: intent.getPackage()
                    if (pkg.isNullOrEmpty()) return
                    if (!ClientStartGuard.blocked(pkg, android.os.SystemClock.elapsedRealtime())) return
                    // A blocked call is answered with a value of its own return type: -1 for int,
                    // false for boolean, null otherwise, so the real start never runs.
                    val returnType = (param.method as? Method)?.returnType
                    param.result = when (returnType) {
                        Int::class.javaPrimitiveType -> -1
                        Boolean::class.javaPrimitiveType -> false
                        else -> null
                    }
                    // Logging is capped at three blocked starts to keep the Xposed log from
                    // flooding; blocking itself continues.
                    if (blockedStarts < 3) {
                        blockedStarts++
                        XposedBridge.log(
                            "[ZalneVia] blocked ${param.method.name} of $pkg " +
                                "(client was just force-stopped)",
                        )
                    }
                } catch (t: Throwable) {
                    XposedBridge.log(t)
                }
            }
        }
        var count = 0
        for (m in arrayOf("bindServiceLocked", "startServiceLocked", "startServiceInPackage")) {
            count += XposedBridge.hookAllMethods(cls, m, hook).size
        }
        return count
    }

    private fun hookVpnNotification(loader: ClassLoader?): Int {
        val nmsCls = findClass(
            "com.android.server.notification.NotificationManagerService", loader,
        ) ?: return 0
        return XposedBridge.hookAllMethods(nmsCls, "enqueueNotificationInternal",
            object : XC_MethodHook() {
                override fun beforeHookedMethod(param: MethodHookParam) {
                    try {
                        // The first String argument is taken as the posting package; only
                        // notifications posted by "android" are candidates.
                        val pkg = param.args.filterIsInstance<String>().firstOrNull()
                        if (pkg != "android") return
                        val notification = param.args.filterIsInstance<Notification>().firstOrNull()
                            ?: return
                        if (!isAlwaysOnVpnNotification(notification)) return
                        val ctx = systemContext() ?: return
                        // Config is read on every matching notification, so toggling
                        // hideVpnNotification takes effect without reloading hooks.
                        if (!ConfigRepo.get(ctx).hideVpnNotification) return
                        // Setting the result skips the real enqueue, so the notification is never
                        // shown.
                        param.result = null
                        // Only the first suppression is written to the module log.
                        if (!suppressedLogged) {
                            suppressedLogged = true
                            ModuleLog.append(
                                ctx, "suppressed system always-on VPN notification",
                            )
                        }
                    } catch (t: Throwable) {
                        XposedBridge.log(t)
                    }
                }
            }).size
    }

    private fun isAlwaysOnVpnNotification(notification: Notification): Boolean {
        val channel = notification.channelId.orEmpty()
        val extras = notification.extras
        val title = extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        val text = extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()
        val sample = "$title $text"
        // Any one of these matches: the "VPN" channel id, or the known English or Chinese
        // always-on title/text.
        return channel.equals("VPN", ignoreCase = true) ||
            sample.contains("始终开启的 VPN") ||
            sample.contains("Always-on VPN", ignoreCase = true) ||
            sample.contains("Always on VPN", ignoreCase = true)
    }

    private fun isTaskLike(candidate: Any?): Boolean {
        val name = candidate?.javaClass?.name ?: return false
        // Matched by class-name suffix because newer builds name the class Task and older ones
        // TaskRecord.
        return name.endsWith(".Task") || name.endsWith(".TaskRecord")
    }

    /**
     * Resolved through reflection on ActivityThread; returns null rather than throwing when
     * unavailable.
     */
    private fun systemContext(): Context? = try {
        val activityThread = Class.forName("android.app.ActivityThread")
        val current = activityThread.getMethod("currentActivityThread").invoke(null)
        activityThread.getMethod("getSystemContext").invoke(current) as? Context
    } catch (t: Throwable) {
        XposedBridge.log("[ZalneVia] system context unavailable: $t")
        null
    }

    override fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam) {
        // Only the system_server process (package "android") is hooked; every other app load is
        // ignored.
        if (lpparam.packageName != "android") return
        // May be null; Engine and ModuleLog receive it as is.
        val ctx = systemContext()
        XposedBridge.log("[ZalneVia] hooked system_server (${lpparam.processName})")

        // Record helpers are attached before any hook is installed, since the hook callbacks use
        // them.
        ActivityRecords.attach(lpparam.classLoader)
        ProcessRecords.attach(lpparam.classLoader)
        Engine.attach(ctx)

        // Hook each target independently so we accept partial success —
        // different Android ROMs surface different method names.
        val nHooks = listOf(
            "startActivity" to hookActivityStart(lpparam.classLoader),
            "activityResumed" to hookActivityResumed(lpparam.classLoader),
            "setState" to hookActivityRecordState(lpparam.classLoader),
            "death" to hookProcessDeath(lpparam.classLoader),
            "taskRemoved" to hookTaskRemoved(lpparam.classLoader),
            "notif" to hookVpnNotification(lpparam.classLoader),
            "blockClientStart" to hookClientStarts(lpparam.classLoader),
        )
        // Each count is the number of methods hooked; a zero shows that target was not found on
        // this build.
        val summary = "hooks: " + nHooks.joinToString(", ") { (n, c) -> "$n=$c" }
        XposedBridge.log("[ZalneVia] $summary")
        ModuleLog.append(ctx, "system_server loaded ($summary)")
    }
}
