/*
 * Holds the UI's observable state and sends every config change through one save path, which
 * updates the in-memory copy and persists it. Slow work runs on one background executor and posts
 * its result back through a main-thread Handler before touching Compose state; that work is
 * listing launchable apps, finding uninstalled packages and reading the full log. Actions aimed at
 * the system process go out as broadcasts restricted to the "android" package, and a delayed
 * main-thread post then re-reads diagnostics or the client test result. A prefs listener
 * registered in init reloads config when the stored JSON changes, so dispose must run to
 * unregister it and stop the executor. The picker runs openPicker, then toggleSelection, then
 * confirmPicker or closePicker, and pickerMode picks which config field is read and written.
 */
package com.zalnevia.module.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zalnevia.module.Config
import com.zalnevia.module.ConfigCleaner
import com.zalnevia.module.RuleConflicts
import com.zalnevia.module.VpnRule
import com.zalnevia.module.apps.AppInfo
import com.zalnevia.module.apps.AppsRepository
import com.zalnevia.module.system.ModuleLog
import com.zalnevia.module.withoutPackages
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * 界面状态与配置读写的单一入口。配置读写均经 [Config.load]/[Config.save]。
 *
 * 应用列表加载与启动时的失效包清理在 executor 线程执行，结果通过 mainHandler
 * 回到主线程再写入 compose 状态。
 */
class AppState(private val context: Context) {

    /** 当前页面。 */
    var screen by mutableStateOf<Screen>(Screen.Main)

    /** 当前配置的内存镜像；修改经 [save] 同步落盘。 */
    var config by mutableStateOf(Config.load(context))
        /**
         * Only save and the prefs listener assign this, which keeps the in-memory copy and the
         * stored JSON in step.
         */
        private set
    /** 已展开的高级设置组键；默认展开 [ADV_GROUP_CLOSE]。 */
    var advancedGroups by mutableStateOf(setOf(ADV_GROUP_CLOSE))
        private set

    /** 已安装可启动应用清单；[Screen.Picker] 显示时按需 [loadApps] 填充。 */
    var apps by mutableStateOf<List<AppInfo>>(emptyList())

    /** [apps] 是否正在后台加载（Picker 用于显示进度）。 */
    var appsLoading by mutableStateOf(false)

    /** 当前目标选择器变体（[MODE_MULTI]/[MODE_SINGLE]/[MODE_OFF]/[MODE_RULE_TARGETS]/[MODE_RULE_VPN]）。 */
    var pickerMode by mutableIntStateOf(MODE_MULTI)

    /** 规则模式下选择器所编辑的规则 id。 */
    private var pickerRuleId = ""

    /** 当前选择器内的选中集合。 */
    var pickerSelection by mutableStateOf<Set<String>>(emptySet())

    /** 诊断快照。 */
    var diagnostics by mutableStateOf(Diagnostics.load(context, config))

    /** 最近一次客户端测试结果。 */
    internal var clientTest by mutableStateOf(ClientTest.load(context))
        /**
         * Only refreshClientTest, testClient and markClientTestTimeout replace this value.
         */
        private set

    /** 同一时刻只允许一次待执行的诊断刷新，期间的重复请求会被丢弃。 */
    private var refreshPosted = false

    /**
     * With a single thread, queued tasks run one at a time in submission order, so an early
     * loadApps waits behind the startup cleanup.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val prefs = context.getSharedPreferences("vpn_autoswitch_config", Context.MODE_PRIVATE)

    /**
     * 监听配置 prefs 变更，配置 JSON 改变时在主线程重新加载。
     * 必须在 [AppState.dispose] 中注销。
     */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "config_json") mainHandler.post { config = Config.load(context) }
    }
    /**
     * The listener reacts only to the "config_json" key in this prefs file; other keys are
     * ignored.
     */
    init {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        // 启动时在后台查出已卸载的包，回主线程从配置中移除。
        executor.execute {
            val missing = ConfigCleaner.findMissing(context, config)
            if (missing.isNotEmpty()) {
                mainHandler.post {
                    // Reads config as it is when the post runs rather than the snapshot that was
                    // checked, so edits made in the meantime are kept.
                    val cleaned = config.withoutPackages(missing)
                    // Writes only if removing the missing packages actually changed something,
                    // which avoids a redundant save.
                    if (cleaned != config) save(cleaned)
                }
            }
        }
    }

    /** 注销 prefs 监听并关闭线程池；执行后此实例不应再被使用。 */
    fun dispose() {
        // Wrapped so that dispose itself never throws.
        runCatching { prefs.unregisterOnSharedPreferenceChangeListener(prefsListener) }
        // shutdown does not cancel tasks already queued, so their main-thread posts can still
        // arrive after dispose.
        executor.shutdown()
    }

    /** 把当前配置以格式化 JSON 写入 [uri]，返回是否成功。 */
    @Suppress("TooGenericExceptionCaught") // 任何故障（I/O/序列化）视为失败而非崩溃。
    fun exportConfig(uri: Uri): Boolean {
        return try {
            // Reparsed only to pretty-print with an indent of 2; a null output stream is a failure.
            val json = JSONObject(config.toJson()).toString(2)
            context.contentResolver.openOutputStream(uri)?.use { output ->
                output.write(json.toByteArray(Charsets.UTF_8))
                output.flush()
            } ?: return false
            true
        } catch (e: Throwable) {
            false
        }
    }

    /** 从 JSON 文件导入配置；移除未安装的包并清理冲突规则，返回是否成功。 */
    @Suppress("TooGenericExceptionCaught") // 任何故障（I/O/解析）视为失败而非崩溃。
    fun importConfig(uri: Uri): Boolean {
        return try {
            // If the stream cannot be opened, json stays null; a null result from Config.parse
            // then returns false before anything is saved.
            val json = context.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            val imported = Config.parse(json) ?: return false
            val missing = ConfigCleaner.findMissing(context, imported)
            val cleaned = if (missing.isNotEmpty()) imported.withoutPackages(missing) else imported
            // Missing packages are stripped before normalizing, so the conflict counts shown below
            // cover only installed packages.
            val (normalized, conflicts) = RuleConflicts.normalize(cleaned)
            save(normalized)
            // The import replaces the whole config, so diagnostics are re-read immediately instead
            // of through the delayed requestRefresh.
            refreshDiagnostics()
            if (!conflicts.isEmpty) {
                Toast.makeText(
                    context,
                    "已清理 " + conflicts.apps.size + " 个应用 / " + conflicts.wifi.size + " 个 Wi-Fi 的冲突规则",
                    Toast.LENGTH_LONG,
                ).show()
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    /** 重新读取诊断快照。 */
    fun refreshDiagnostics() {
        diagnostics = Diagnostics.load(context, config)
    }

    /** 重新读取客户端测试结果；测试进行中时不用更旧的结果覆盖。 */
    fun refreshClientTest() {
        val current = clientTest
        val loaded = ClientTest.load(context)
        // Example: a running test stamped at=1000 with a stored result at=900, or none at all,
        // keeps the running state; a stored result with at >= 1000 replaces it.
        if (current?.status == "running" && (loaded == null || loaded.at < current.at)) return
        clientTest = loaded
    }

    /** 在 executor 线程读取完整的模块日志，回主线程交给 [onLog]。 */
    fun requestFullLog(onLog: (String) -> Unit) {
        executor.execute {
            val log = ModuleLog.read(context)
            // onLog is always called on the main thread, even when the read is slow.
            mainHandler.post { onLog(log) }
        }
    }

    /** 向 `android` 系统进程发送清除日志指令，并清空本地显示的日志。 */
    @Suppress("TooGenericExceptionCaught")
    fun clearLog() {
        try {
            context.sendBroadcast(
                Intent("com.zalnevia.module.action.CLEAR_LOG").setPackage("android")
            )
        } catch (e: Throwable) {
            // 广播失败时忽略，不抛出。
        }
        // The local log is cleared whether or not the broadcast went out.
        diagnostics = diagnostics.copy(log = "")
    }

    /** 让系统进程忘记当前 VPN 客户端的模式，稍后刷新测试结果。 */
    @Suppress("TooGenericExceptionCaught") // 同 clearLog：失败忽略。
    fun forgetClientMode() {
        val client = config.vpnPackage
        // An empty vpnPackage means no client is set, so nothing is sent and no refresh is
        // scheduled.
        if (client.isEmpty()) return
        try {
            context.sendBroadcast(
                Intent("com.zalnevia.module.action.FORGET_CLIENT")
                    .setPackage("android")
                    .putExtra("client_package", client),
            )
        } catch (e: Throwable) {
            // see clearLog
        }
        // The re-read happens 500 ms later on the main thread, whether or not the broadcast
        // succeeded.
        mainHandler.postDelayed({ refreshClientTest() }, 500L)
    }

    /** 请求刷新诊断：300ms 后执行，窗口内的多次请求合并为一次。 */
    fun requestRefresh() {
        if (refreshPosted) return
        refreshPosted = true
        // Example: calls at 0, 100 and 250 ms produce one refresh at 300 ms; a call at 310 ms
        // schedules a new one.
        mainHandler.postDelayed({
            // The flag is cleared before refreshing, so a request made during or after this run
            // schedules a fresh one.
            refreshPosted = false
            refreshDiagnostics()
        }, 300L)
    }

    /** 后台加载应用列表；已在加载中或已有数据（且非强制刷新）时不再重入。 */
    fun loadApps(refresh: Boolean = false) {
        // Example: with apps non-empty, refresh=false returns at once; refresh=true still returns
        // while a load is in progress.
        if (appsLoading || (apps.isNotEmpty() && !refresh)) return
        // Set before the task is queued, so a second call made before the result arrives returns
        // early.
        appsLoading = true
        executor.execute {
            val loaded = AppsRepository.loadLaunchable(context)
            mainHandler.post {
                // The list and the flag change in the same main-thread post, so the UI never sees
                // loading ended with the old list.
                apps = loaded
                appsLoading = false
            }
        }
    }

    /** 切换某个包的选中状态；单选模式下只保留该包。 */
    fun toggleSelection(packageName: String) {
        // In the single-pick modes the set is replaced, so tapping the selected package again
        // keeps it selected instead of clearing it.
        pickerSelection = when (pickerMode) {
            MODE_SINGLE, MODE_RULE_VPN -> setOf(packageName) // 单选
            else -> if (packageName in pickerSelection) pickerSelection - packageName else pickerSelection + packageName
        }
    }

    /** 打开目标选择器，按 mode 预填选中集合；规则模式编辑 [ruleId] 这条规则。 */
    fun openPicker(mode: Int, ruleId: String = "") {
        pickerMode = mode
        pickerRuleId = ruleId
        pickerSelection = when (mode) {
            // An empty vpnPackage gives an empty selection rather than a set that holds an empty
            // string.
            MODE_SINGLE -> config.vpnPackage.takeIf { it.isNotEmpty() }?.let { setOf(it) }.orEmpty()
            MODE_OFF -> config.offTargets
            // An unknown ruleId yields an empty selection.
            MODE_RULE_TARGETS -> ruleOf(ruleId)?.targets.orEmpty()
            MODE_RULE_VPN -> ruleOf(ruleId)?.vpnPackage?.takeIf { it.isNotEmpty() }?.let { setOf(it) }.orEmpty()
            else -> config.targets
        }
        screen = Screen.Picker
        // Called after the screen switch; it does nothing when apps are already loaded or loading.
        loadApps()
    }

    /** 关闭选择器并丢弃本次改动。 */
    fun closePicker() {
        // pickerSelection is left as is; the next openPicker overwrites it.
        screen = Screen.Main
    }

    /**
     * 确认选择：单选写入 vpnPackage，反向/正向列表经 [RuleConflicts] 去除冲突后写入，
     * 规则模式写入该规则的 targets/vpnPackage，然后回到主界面。
     */
    fun confirmPicker() {
        // 复制一份，避免迭代期间集合被替换。
        val sel = LinkedHashSet(pickerSelection)
        // Each branch yields the new config and a cleared count, and only keepOff and keepOn can
        // report a non-zero count.
        val (updated, clearedCount) = when (pickerMode) {
            // An empty selection clears vpnPackage to an empty string.
            MODE_SINGLE -> config.copy(vpnPackage = sel.firstOrNull().orEmpty()) to 0
            MODE_OFF -> RuleConflicts.keepOff(config, sel)
            // If pickerRuleId matches no rule, the rules are unchanged, but save still runs.
            MODE_RULE_TARGETS -> config.withRule(pickerRuleId) { it.copy(targets = sel) } to 0
            MODE_RULE_VPN -> config.withRule(pickerRuleId) { it.copy(vpnPackage = sel.firstOrNull().orEmpty()) } to 0
            else -> RuleConflicts.keepOn(config, sel)
        }
        save(updated)
        if (clearedCount > 0) {
            // 提示用户另一列表中的冲突项已被移除。
            Toast.makeText(
                context,
                if (pickerMode == MODE_OFF) {
                    "已从「目标应用」移出 $clearedCount 个冲突项"
                } else {
                    "已从「打开时关闭 VPN」移出 $clearedCount 个冲突项"
                },
                Toast.LENGTH_SHORT,
            ).show()
        }
        screen = Screen.Main
    }

    /** 更新内存配置并落盘。 */
    fun save(next: Config) {
        // 切换 VPN 客户端后旧的检查结果已不适用，使缓存失效。
        if (next.vpnPackage != config.vpnPackage) AppsRepository.invalidateInspection()
        // Assigned only after the vpnPackage comparison, which needs the previous value.
        config = next
        Config.save(context, next)
    }

    /** 关闭规则组页，回到主界面。 */
    fun closeRuleGroups() {
        screen = Screen.Main
    }

    /** 新建一条以 [label] 命名、用 [vpnPackage] 作客户端的规则并保存，返回其 id。 */
    fun addRule(label: String, vpnPackage: String): String {
        // The new rule is appended after all existing rules.
        val rule = VpnRule(VpnRule.newId(), label = label, vpnPackage = vpnPackage)
        save(config.copy(rules = config.rules + rule))
        return rule.id
    }

    /** id 为 [id] 的规则；不存在时为 null。 */
    fun ruleOf(id: String): VpnRule? = config.rules.firstOrNull { it.id == id }

    /** 用 [change] 改写 id 为 [id] 的规则并保存。 */
    fun updateRule(id: String, change: (VpnRule) -> VpnRule) {
        save(config.withRule(id, change))
    }

    /** 删除 id 为 [id] 的规则并保存。 */
    fun removeRule(id: String) {
        // An unknown id leaves the list unchanged, but it is still saved.
        save(config.copy(rules = config.rules.filter { it.id != id }))
    }

    /**
     * Applies change to every rule whose id matches and leaves the rest untouched; with no match
     * the result equals the original config.
     */
    private fun Config.withRule(id: String, change: (VpnRule) -> VpnRule): Config =
        copy(rules = rules.map { if (it.id == id) change(it) else it })

    /** 展开或收起一个高级设置组。 */
    fun toggleAdvancedGroup(id: String) {
        val set = advancedGroups
        // A new set is assigned instead of mutating the old one, so Compose observes the change.
        advancedGroups = if (id in set) set - id else set + id
    }

    /** 切换暂停状态，稍后刷新诊断。 */
    @Suppress("TooGenericExceptionCaught") // 失败忽略。
    fun togglePause() {
        try {
            context.sendBroadcast(
                Intent("com.zalnevia.module.action.TOGGLE_PAUSE").setPackage("android")
            )
        } catch (e: Throwable) {}
        // Diagnostics are re-read 500 ms later even if the broadcast failed.
        mainHandler.postDelayed({ refreshDiagnostics() }, 500L)
    }

    /** 请求系统进程以指定模式测试当前 VPN 客户端，并把状态置为进行中。 */
    @Suppress("TooGenericExceptionCaught") // 失败忽略，由超时给出失败态。
    fun testClient(mode: String) {
        val client = config.vpnPackage
        if (client.isEmpty()) return
        try {
            context.sendBroadcast(
                Intent("com.zalnevia.module.action.TEST_CLIENT")
                    .setPackage("android")
                    .putExtra("client_package", client)
                    .putExtra("client_mode", mode),
            )
        } catch (e: Throwable) {
            // 下方的进行中状态会由超时落为失败。
        }
        // The current time becomes at, which refreshClientTest compares so that older stored
        // results cannot overwrite this running state.
        clientTest = ClientTest(System.currentTimeMillis(), client, mode, "running", "已发送测试请求…")
    }

    /** 超时未收到结果时把进行中的测试标为失败；无进行中的测试则不动。 */
    fun markClientTestTimeout() {
        // When there is no test, or it is not running, the elvis return leaves clientTest
        // untouched.
        clientTest = clientTest?.takeIf { it.status == "running" }?.copy(
            status = "failure",
            detail = "没有收到模块响应，确认模块已启用并重启后再试",
        ) ?: return
    }

    /** 包名对应的显示名称；优先使用已加载的应用列表。 */
    fun labelOf(packageName: String): String = apps.firstOrNull { it.packageName == packageName }?.label
        ?: AppsRepository.labelOf(context, packageName)

    /** LSPosed 管理器未安装时返回 false（调用方自行提示）。 */
    fun openLsposed(): Boolean {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity.
        val intent = context.packageManager.getLaunchIntentForPackage("org.lsposed.manager")
            ?: return false
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    companion object {
        /** 目标选择器变体。*/
        const val MODE_MULTI = 0
        /**
         * These values are stored in pickerMode and matched by openPicker, toggleSelection and
         * confirmPicker; any value not listed there falls to the forward-list branches.
         */
        const val MODE_SINGLE = 1
        const val MODE_OFF = 2
        const val MODE_RULE_TARGETS = 3
        const val MODE_RULE_VPN = 4

        /** 高级设置折叠组键。 */
        const val ADV_GROUP_HINTS = "hints"
        const val ADV_GROUP_COMPAT = "compat"
        /**
         * This key is the only group that advancedGroups starts with, so it begins expanded.
         */
        const val ADV_GROUP_CLOSE = "close"
    }
}
