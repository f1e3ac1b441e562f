package com.zalnevia.module

import android.app.ActivityManager
import android.app.ActivityThread
import android.app.Application
import android.app.Notification
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import com.zalnevia.module.system.ClientStartGuard
import com.zalnevia.module.system.ConfigRepo
import com.zalnevia.module.system.Engine
import com.zalnevia.module.system.ExternalControl
import com.zalnevia.module.system.ModuleLog
import com.zalnevia.module.system.StatusNotification
import de.robv.android.xposed.XposedBridge
import java.lang.reflect.Modifier
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.io.File
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWifiInfo

/**
 * system_server's class loader: it defines the stand-in com.android.server classes from the build's
 * output (inside Robolectric the app's loader would take the real ones that android-all holds), and
 * hands every other class to the app's loader.
 */
class ServerLoader(parent: ClassLoader) : ClassLoader(parent) {
    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        if (!name.startsWith("com.android.server.")) return super.loadClass(name, resolve)
        synchronized(getClassLoadingLock(name)) {
            findLoadedClass(name)?.let { return it }
            val bytes = File("target/classes/" + name.replace('.', '/') + ".class").readBytes()
            return defineClass(name, bytes, 0, bytes.size)
        }
    }
}

/** One system_server, one loader: the module caches what it looks up in these classes. */
private val SERVER = ServerLoader(Host::class.java.classLoader!!)

/**
 * The host's part for ModuleStart and the tests, not the module: the Xposed framework's load, the
 * stand-in system_server services, the device's networks and its VPN client [client]. The client's
 * tunnel comes up when always-on is set to it, and goes on its stop broadcast, a stop of its service
 * or a force stop ([stubborn] clients only yield to the force stop).
 */
class Host(val client: String, configJson: String) {
    val app: Application = RuntimeEnvironment.getApplication()
    /** system_server's context, the one ModuleEntry hands the engine. */
    val system: Context = ActivityThread.currentActivityThread().systemContext
    val server = SERVER
    val atms = make("wm.ActivityTaskManagerService")
    val ams = make("am.ActivityManagerService")
    val services = make("am.ActiveServices")
    val nms = make("notification.NotificationManagerService")
    var stubborn = false
    private val records = HashMap<String, Any>()
    @Suppress("UNCHECKED_CAST")
    private val tasks = get(get(atms, "mRootWindowContainer")!!, "tasks") as MutableMap<Int, Any>
    private val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    private val tunnel = ShadowNetwork.newInstance(99)
    private var underlying = -1
    private var alwaysOnSeen: String? = null
    private var forceStopSeen = false

    init {
        // Uptime: the device booted a while ago.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        setConfig(configJson)
        val service = ServiceInfo().apply {
            packageName = client
            name = "$client.TunService"
            permission = "android.permission.BIND_VPN_SERVICE"
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = client
            applicationInfo = ApplicationInfo().apply { packageName = client }
            services = arrayOf(service)
        })
        val stop = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (!stubborn) setTunnel(false)
            }
        }
        app.registerReceiver(stop, IntentFilter("$client.intent.action.CLASH_REQUEST_STOP"), Context.RECEIVER_EXPORTED)
    }

    /** The module app's saved config, which ConfigProvider serves. */
    fun setConfig(json: String) {
        app.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(Config.KEY_JSON, json).commit()
    }

    /** The framework's part: reads assets/xposed_init, loads that class, hands it system_server's load. */
    fun load(): IXposedHookLoadPackage {
        val name = app.assets.open("xposed_init").bufferedReader().use { it.readLine().trim() }
        val module = Class.forName(name).getDeclaredConstructor().newInstance() as IXposedHookLoadPackage
        module.handleLoadPackage(XC_LoadPackage.LoadPackageParam().apply {
            packageName = "android"
            processName = "android"
            classLoader = server
        })
        step(1_000)
        return module
    }

    fun launch(pkg: String) {
        val intent = Intent(Intent.ACTION_MAIN).setComponent(ComponentName(pkg, "$pkg.Main"))
        tasks[taskId(pkg)] = make("wm.Task", intent)
        call(atms, "startActivity", intent)
    }

    fun resume(pkg: String) {
        val record = records.getOrPut(pkg) { make("wm.ActivityRecord", pkg) }
        val resumed = server.loadClass("com.android.server.wm.ActivityRecord\$State").enumConstants.first { "$it" == "RESUMED" }
        call(record, "setState", resumed, "resume")
        call(atms, "activityResumed", get(record, "token"))
    }

    fun died(pkg: String) {
        val info = ApplicationInfo().apply { packageName = pkg }
        call(ams, "appDiedLocked", make("am.ProcessRecord", info, pkg, taskId(pkg) + 10_000), taskId(pkg) + 10_000)
    }

    fun removed(pkg: String) {
        tasks.getOrPut(taskId(pkg)) { make("wm.Task", Intent().setComponent(ComponentName(pkg, "$pkg.Main"))) }
        call(atms, "removeTask", taskId(pkg))
    }

    /** The system's own always-on VPN notification, posted by "android". */
    fun notifyAlwaysOn() {
        val n = Notification.Builder(app, "VPN").setContentTitle("Always-on VPN").setContentText(client).build()
        call(nms, "enqueueNotificationInternal", "android", 17, n)
    }

    fun make(cls: String, vararg args: Any?): Any =
        server.loadClass("com.android.server.$cls").constructors.single().newInstance(*args)

    fun call(target: Any, method: String, vararg args: Any?): Any? =
        target.javaClass.declaredMethods.single { it.name == method }.apply { isAccessible = true }.invoke(target, *args)

    fun get(target: Any, field: String): Any? =
        target.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(target)

    private fun taskId(pkg: String) = (pkg.hashCode() and 0xfff) + 1

    fun wifi(ssid: String) = network(NetworkCapabilities.TRANSPORT_WIFI, ssid)

    fun mobile() = network(NetworkCapabilities.TRANSPORT_CELLULAR, null)

    private fun network(transport: Int, ssid: String?) {
        val wifi = ShadowWifiInfo.newInstance()
        if (ssid != null) shadowOf(wifi).setSSID("\"$ssid\"")
        shadowOf(system.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        underlying = transport
        // The default network is the one whose id is the active NetworkInfo's type.
        val type = if (transport == NetworkCapabilities.TRANSPORT_WIFI) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        val net = ShadowNetwork.newInstance(type)
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true)
        cm.removeNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI + ConnectivityManager.TYPE_MOBILE - type))
        cm.addNetwork(net, info)
        cm.setActiveNetworkInfo(info)
        cm.setNetworkCapabilities(net, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        step(100)
    }

    val tunnelUp get() = tunnel in app.getSystemService(ConnectivityManager::class.java)!!.allNetworks

    private fun setTunnel(on: Boolean) {
        if (!on) return cm.removeNetwork(tunnel)
        cm.addNetwork(tunnel, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, true))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        if (underlying >= 0) shadowOf(caps).addTransportType(underlying)
        cm.setNetworkCapabilities(tunnel, caps)
    }

    /** What the device does on its own: the client follows always-on and its stops. */
    private fun sync() {
        val alwaysOn = Settings.Secure.getString(app.contentResolver, "always_on_vpn_app")
        if (alwaysOn == client && alwaysOnSeen != client) setTunnel(true)
        alwaysOnSeen = alwaysOn
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.toList().any { it.component?.packageName == client }
        if (stopped && !stubborn) setTunnel(false)
        val forceStopped = shadowOf(app.getSystemService(ActivityManager::class.java)).isPackageForceStopped(client)
        if (forceStopped && !forceStopSeen) setTunnel(false)
        forceStopSeen = forceStopped
    }

    /** A command to the engine from the module app, which holds the REBOOT permission. */
    fun command(action: String, vararg extras: Pair<String, String>) {
        val intent = Intent(action).setPackage("android")
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        app.sendBroadcast(intent)
        step(100)
    }

    fun setting(key: String): String? = Settings.Secure.getString(app.contentResolver, key)

    fun log(): String = ModuleLog.read(app)

    /** Lets [ms] pass: the engine's looper and the main looper run, the device follows. */
    fun step(ms: Long) {
        var left = ms
        while (left > 0) {
            val d = minOf(100L, left)
            shadowOf(Engine.handler.looper).idleFor(Duration.ofMillis(d))
            shadowOf(Looper.getMainLooper()).idle()
            sync()
            left -= d
        }
    }
}

/**
 * Tests only: the module's objects live as long as the JVM, so each test starts them over as a fresh
 * system_server would (fields back to their first values, the engine's queue emptied).
 */
fun resetModule() {
    XposedBridge.unhookAll()
    XposedBridge.LOG.clear()
    Engine.handler.removeCallbacksAndMessages(null)
    for (type in listOf(Engine::class, ConfigRepo::class, ExternalControl::class, ClientStartGuard::class, ModuleLog::class, StatusNotification::class)) {
        for (f in type.java.declaredFields) {
            if (!Modifier.isStatic(f.modifiers) || f.isSynthetic) continue
            f.isAccessible = true
            if (Modifier.isFinal(f.modifiers)) (f.get(null) as? MutableCollection<*>)?.clear()
            else f.set(null, when (f.type) { Boolean::class.javaPrimitiveType -> false; Int::class.javaPrimitiveType -> 0; Long::class.javaPrimitiveType -> 0L; else -> null })
        }
    }
    ModuleLog.attach(Engine.handler)
    Engine::class.java.getDeclaredField("lastLoggedForegroundPkg").apply { isAccessible = true }.set(null, "")
    Engine.chainForceStopAllowed = true
    ConfigRepo::class.java.getDeclaredField("source").apply { isAccessible = true }.set(null, "none")
}
