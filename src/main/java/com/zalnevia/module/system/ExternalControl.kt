package com.zalnevia.module.system

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * 驱动其它 VPN 客户端开关代理。
 *
 * 优先按 `<pkg>.action.START_CLASH` / `<pkg>.action.STOP_CLASH` 启动客户端的 Activity 入口；
 * 解析不到入口的包记进本次会话的 negative cache，不再反复试。开启方向还可以直接拉起包里的 VpnService。
 * 客户端对应的 mode 以 `包名|mode` 的形式记在 `Settings.Secure` 的注册表里。
 */
object ExternalControl {
    private const val KEY = "vpn_autoswitch_external_pkgs" // Settings.Secure · 注册表 `包名|mode`
    /**
     * Copy of the registry, loaded on first use. remember() and forget() change it in place and
     * then save it, so it matches what was last written.
     */
    private var cachedKnown: MutableSet<String>? = null
    /**
     * These negative caches exist only in memory. They last for the process lifetime, and
     * resetProbe() clears one package from all of them.
     */
    private val unsupportedStart = HashSet<String>()
    private val unsupportedStop = HashSet<String>()
    /**
     * [startVpnService] 找不到 VpnService 或拉起时抛异常的包名。
     * 记进这里之后直接返回 false，让调用方走别的手段；[resetProbe] 会把它清掉。
     */
    private val noVpnService = HashSet<String>()

    /** 包名 [pkg] 是否在注册表里。 */
    fun isKnown(ctx: Context, pkg: String): Boolean = modeOf(ctx, pkg) != null

    /**
     * 注册表里 [pkg] 的 mode（`包名|` 之后的部分）；[pkg] 为空或不在注册表里返回 null。
     */
    fun modeOf(ctx: Context, pkg: String): String? {
        if (pkg.isEmpty()) return null
        // The trailing '|' keeps "com.a" from matching "com.ab|…". remember() keeps at most one
        // entry per package, so the first match is the only one.
        val entry = known(ctx).firstOrNull { it.startsWith("$pkg|") } ?: return null
        // Only the first '|' splits the entry. For example, "com.x|tun" gives "tun".
        return entry.substringAfter('|')
    }

    /** 丢掉缓存，从持久化注册表重新读取 [modeOf]。 */
    fun modeOfFresh(ctx: Context, pkg: String): String? {
        // Dropping the cache makes known() read the Secure setting again, so edits from other
        // writers become visible.
        cachedKnown = null
        return modeOf(ctx, pkg)
    }

    /**
     * 记住 [pkg] 的 [mode]。同一包名只保留一条记录，新 mode 替换旧的。
     */
    fun remember(ctx: Context, pkg: String, mode: String) {
        if (pkg.isEmpty()) return
        val k = known(ctx)
        // Removing before adding keeps one mode per package. Neither pkg nor mode may contain ',',
        // because known() splits the stored value on commas.
        k.removeAll { it.startsWith("$pkg|") }
        k.add("$pkg|$mode")
        saveKnown(ctx, k)
    }

    /**
     * 从注册表里删掉 [pkg] 的条目；确实删了才写盘。
     */
    fun forget(ctx: Context, pkg: String) {
        if (pkg.isEmpty()) return
        val k = known(ctx)
        val removed = k.removeAll { it.startsWith("$pkg|") }
        if (removed) saveKnown(ctx, k)
    }

    /**
     * Clears only the negative caches, so the next start/stop/startVpnService probes again. The
     * registry is left as it is.
     */
    fun resetProbe(pkg: String) {
        if (pkg.isEmpty()) return
        unsupportedStart.remove(pkg)
        unsupportedStop.remove(pkg)
        noVpnService.remove(pkg)
    }

    /**
     * 预热：bind 到 [pkg] 的 VpnService，把客户端进程拉起来。连上或 6 秒超时后 unbind，不写任何状态。
     * 返回：true = 已发起 bind（异步，成功无担保），false = 立即放弃（包没 VpnService / bind 被拒 / 抛异常）。
     * [handler] 为 null 时内部新建一个 Handler(mainLooper)。
     */
    fun prewarm(ctx: Context, pkg: String, handler: Handler? = null): Boolean {
        if (pkg.isEmpty()) return false
        val svc = findVpnService(ctx, pkg)
        if (svc == null) {
            ModuleLog.append(ctx, "prewarm: 没找到 $pkg 的 VpnService，跳过")
            return false
        }
        // Both the connected callback and the timeout call runRelease. This flag makes sure only
        // the first of them unbinds.
        val finished = AtomicBoolean(false)
        val connected = AtomicBoolean(false)
        // runRelease is built before the connection exists, so it reaches the connection through
        // this holder.
        val connRef = Ref.ObjectRef<ServiceConnection?>()
        // 连上或超时都走 runRelease：只 unbind，不写任何状态。
        // compareAndSet 保证只 unbind 一次；unbind 的异常吞掉。
        val main = handler ?: Handler(Looper.getMainLooper())
        val runRelease: () -> Unit = {
            val conn = connRef.element
            if (conn != null && finished.compareAndSet(false, true)) {
                try {
                    ctx.unbindService(conn)
                } catch (e: Throwable) {}
            }
        }
        val conn = PrewarmConnection(ctx, pkg, connected, main, runRelease)
        connRef.element = conn
        return try {
            val intent = Intent().setComponent(ComponentName(pkg, svc))
            // BIND_AUTO_CREATE=0x1：绑定时把服务（连同客户端进程）拉起来
            val ok = ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE)
            if (!ok) {
                ModuleLog.append(ctx, "prewarm: bind 被系统拒绝（$pkg）")
                runRelease() // bind 被拒也要 unbind，连接才会注销
                false
            } else {
                // 6 秒超时：还没连上就记日志，然后 unbind
                main.postDelayed({
                    if (!connected.get()) {
                        val alive = processAlive(ctx, pkg)
                        ModuleLog.append(ctx, "prewarm: 6 秒内没连上（客户端进程" +
                            (if (alive) "已启动，服务拒绝了绑定" else "没起来") +
                            "），放弃本次预热")
                    }
                    runRelease()
                }, 6000)
                true
            }
        } catch (t: Throwable) {
            // The timeout is never posted when bindService throws, so marking finished is all that
            // is needed.
            finished.set(true)
            ModuleLog.append(ctx, "prewarm failed: $t")
            false
        }
    }

    // 按 `<pkg>.<suffix>` action 启动客户端的 Activity 入口；解析不到的包记进 [unsupported]，本次不再试。
    private fun launch(ctx: Context, pkg: String, suffix: String, unsupported: MutableSet<String>): Boolean {
        if (pkg.isEmpty() || unsupported.contains(pkg)) return false
        val action = "$pkg.$suffix"
        val intent = Intent(action).setPackage(pkg).addCategory(Intent.CATEGORY_DEFAULT)
        // A resolve exception counts the same as "no entry" and puts the package in the negative
        // cache.
        val target = try { ctx.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) } catch (e: Throwable) { null }
        if (target == null) {
            // 没有这个入口，试过一次就够——记下别再试了
            if (unsupported.add(pkg)) ModuleLog.append(ctx, "$pkg 没有 $suffix 入口，改用后面的手段关闭")
            return false
        }
        return try {
            // 新任务启动，不进最近任务，不要切换动画
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            ctx.startActivity(intent)
            ModuleLog.append(ctx, "external control: ${target.activityInfo.name} ($suffix)")
            true
        } catch (t: Throwable) {
            ModuleLog.append(ctx, "external control failed: $t")
            false
        }
    }

    /**
     * 向 [pkg] 发 `<pkg>.intent.action.CLASH_REQUEST_STOP` 广播。
     * 返回 true 只表示广播已发出；[pkg] 为空或发送抛异常返回 false。
     */
    fun requestStop(ctx: Context, pkg: String): Boolean {
        return try {
            // This return exits the whole function; the catch is not involved.
            if (pkg.isEmpty()) return false
            val action = "$pkg.intent.action.CLASH_REQUEST_STOP"
            val intent = Intent(action).setPackage(pkg)
            ctx.sendBroadcast(intent)
            true
        } catch (t: Throwable) {
            false
        }
    }

    /** 开启 [pkg] 的代理：先试 START_CLASH 入口，不行再拉起它的 VpnService。 */
    fun start(ctx: Context, pkg: String): Boolean {
        // After one failed resolve, the package sits in unsupportedStart and later calls go
        // straight to startVpnService.
        if (launch(ctx, pkg, "action.START_CLASH", unsupportedStart)) return true
        return startVpnService(ctx, pkg)
    }

    /**
     * 用 startForegroundService 拉起 [pkg] 的 VpnService。
     * 包已记在 [noVpnService] 里就直接跳过。
     * 返回值：true = 拉服务成功，false = 没找到 VpnService / 启不来（调用侧可退化到别的手段）。
     */
    fun startVpnService(ctx: Context, pkg: String): Boolean {
        if (pkg.isEmpty()) return false
        if (noVpnService.contains(pkg)) return false
        val svc = findVpnService(ctx, pkg)
        if (svc == null) {
            noVpnService.add(pkg)
            return false
        }
        return try {
            // 返回 null 即被系统拒绝
            val name = ComponentName(pkg, svc)
            val intent = Intent().setComponent(name)
            val comp = ctx.startForegroundService(intent)
            // A null rejection is not cached, unlike an exception, so the next call tries again.
            if (comp == null) {
                ModuleLog.append(ctx, "start VPN service rejected: $svc（检查 stopped / 后台限制）")
                return false
            }
            ModuleLog.append(ctx, "started VPN service $svc")
            true
        } catch (t: Throwable) {
            noVpnService.add(pkg) // 失败一次就别再试了
            ModuleLog.append(ctx, "start VPN service failed: $t")
            false
        }
    }

    /** 关闭 [pkg] 的代理：启动它的 STOP_CLASH 入口。 */
    fun stop(ctx: Context, pkg: String): Boolean {
        return launch(ctx, pkg, "action.STOP_CLASH", unsupportedStop)
    }

    /**
     * 停掉 [pkg] 的 VpnService。
     * 返回 true 仅表示已发出停止，不代表服务一定停了。
     */
    fun stopVpnService(ctx: Context, pkg: String): Boolean {
        if (pkg.isEmpty()) return false
        // stopVpnService has no negative cache, so the package is looked up on every call.
        val svc = findVpnService(ctx, pkg) ?: return false
        return try {
            val name = ComponentName(pkg, svc)
            ctx.stopService(Intent().setComponent(name))
            true
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * 在 [pkg] 的 PackageInfo 里找 VpnService：优先看 BIND_VPN_SERVICE 权限；找不到再找类名含 "Tun" 的服务。
     * 返回类全名——包没装或找不到就返 null。
     */
    private fun findVpnService(ctx: Context, pkg: String): String? {
        return try {
            val pi = ctx.packageManager.getPackageInfo(pkg, PackageManager.GET_SERVICES)
            // The permission match comes first. The fallback matches "Tun" ignoring case, e.g.
            // "ClashTunService" or "TunnelService".
            pi.services?.firstOrNull { it.permission == "android.permission.BIND_VPN_SERVICE" }?.name
                ?: pi.services?.firstOrNull { it.name.contains("Tun", ignoreCase = true) }?.name
        } catch (e: Throwable) { null }
    }

    // [pkg] 的进程（含 `pkg:xxx` 子进程）是否在跑；超时日志用来区分"客户端进程没起来"和"服务拒绝绑定"。
    private fun processAlive(ctx: Context, pkg: String): Boolean {
        return try {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            (am.runningAppProcesses ?: emptyList()).any { it.processName == pkg || it.processName.startsWith("$pkg:") }
        } catch (e: Throwable) { false }
    }

    /**
     * Entries without '|' are dropped. A failed read returns an empty set that is not cached, so
     * the next call reads again.
     */
    private fun known(ctx: Context): MutableSet<String> {
        cachedKnown?.let { return it }
        val set = HashSet<String>()
        try {
            val raw = Settings.Secure.getString(ctx.contentResolver, KEY)
            raw?.split(',')?.map { it.trim() }?.filter { '|' in it }?.let { set.addAll(it) }
        } catch (e: Throwable) { return set }
        return set.also { cachedKnown = it }
    }
    private fun saveKnown(ctx: Context, set: Set<String>) {
        // A set from a failed read is not cached and is never written over the stored registry.
        if (set !== cachedKnown) return
        try {
            // A failed write is ignored. The cached set keeps the change for this process only.
            Settings.Secure.putString(ctx.contentResolver, KEY, set.joinToString(","))
        } catch (e: Throwable) {}
    }
}
