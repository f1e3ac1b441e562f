/*
 * Decides when the device's VPN is switched on or off, based on which apps come to the foreground,
 * die or lose their task, on the current network and Wi-Fi SSID, and on screen state. Events enter
 * through the public entry points and are posted onto one HandlerThread, queued until boot
 * completes, and then drive ensureVpn to connect or turnOff/scheduleOff to disconnect. turnOff
 * starts a close chain tagged with a generation number. verifyOff and its follow-up steps poll the
 * VPN transport and escalate through client broadcast, client activity, quick tile, service stop
 * and force stop. Each step re-checks closeChainValid, so a newer connect or disconnect abandons
 * it. A watchdog, a heartbeat, an off guard and a prewarm step keep this state reconciled, and the
 * entry points, network callback and command receiver all run on that same handler thread.
 */
package com.zalnevia.module.system

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.widget.Toast
import com.zalnevia.module.BuildConfig
import com.zalnevia.module.Config
import com.zalnevia.module.ConfigSyncService
import de.robv.android.xposed.XposedBridge
import java.util.HashSet
import java.util.Locale

object Engine {

    /**
     * Used as the HandlerThread name and as the bracketed prefix of each XposedBridge log line
     * written here.
     */
    private const val TAG = "ZalneVia"

    const val ACTION_CLEAR_LOG = "com.zalnevia.module.action.CLEAR_LOG"
    /**
     * Settings.Secure key that beat() fills with the wall-clock time in milliseconds, at most once
     * every BEAT_MIN_INTERVAL_MS.
     */
    const val HEARTBEAT_KEY = "vpn_autoswitch_heartbeat"
    /**
     * Written by beat() on its first tick and again every VERSION_REWRITE_TICKS ticks; onBoot
     * reads the old value to tell whether the module was upgraded.
     */
    const val MODULE_VERSION_KEY = "vpn_autoswitch_module_version"
    /**
     * refreshSsid writes the current SSID here, or an empty string when there is none.
     */
    const val SSID_KEY = "vpn_autoswitch_ssid"

    private const val BEAT_MIN_INTERVAL_MS = 3_000L
    /**
     * Length of the ClientStartGuard.suppress window that finishVerifyOff opens after each force
     * stop.
     */
    private const val CLIENT_START_GUARD_MS = 6_000L
    private const val CLOSE_CHAIN_MAX_MS = 15_000L
    private const val CONFIG_MISSING_LOG_MS = 30_000L
    /**
     * warmupConfig retries up to this many rounds, CONFIG_WARMUP_INTERVAL_MS apart, so it gives up
     * after 8 × 2 s = 16 s.
     */
    private const val CONFIG_WARMUP_ATTEMPTS = 8
    private const val CONFIG_WARMUP_INTERVAL_MS = 2_000L
    /**
     * Passed to EnginePolicy.isStaleProcessDeath to judge a death report that arrives soon after
     * the same target came back to the foreground.
     */
    private const val DEATH_STALE_WINDOW_MS = 3_000L
    /**
     * Minimum gap between two tryExternalStart launches on the always-on reapply path.
     */
    private const val EXTERNAL_COOLDOWN_MS = 20_000L
    private const val EXTERNAL_INIT_GRACE_MS = 4_000L
    /**
     * Minimum gap between external-only start attempts in ensureVpn; also fed to rewindForRetry
     * after a short-lived connection.
     */
    private const val EXTERNAL_ONLY_GUARD_MS = 3_000L
    /**
     * noteFailure logs its hint once, when the failure streak reaches this count.
     */
    private const val FAILURE_HINT_AT = 5
    private const val FAST_RETRY_MS = 1_800L
    private const val FLAP_RETRY_MS = 250L
    /**
     * Base recheck delay after a force stop; finishVerifyOff adds 400 ms per earlier force stop,
     * giving 800, 1200 and 1600 ms for attempts one to three.
     */
    private const val FORCE_STOP_RECHECK_MS = 800L
    private const val FOREGROUND_LOG_MS = 30_000L
    /**
     * startOffGuard runs its first tick after this delay and doubles it each tick. Ticks land at
     * about 0.5, 1.5, 3.5 and 7.5 s, so four ticks fit inside GUARD_WINDOW_MS.
     */
    private const val GUARD_FIRST_MS = 500L
    private const val GUARD_WINDOW_MS = 8_000L
    /**
     * heartbeatDelay picks the active interval while a target, an off-trigger app or an auto
     * session exists, and the idle interval otherwise.
     */
    private const val HEARTBEAT_ACTIVE_MS = 30_000L
    private const val HEARTBEAT_IDLE_MS = 60_000L
    private const val MAX_EXTERNAL_ATTEMPTS = 3
    private const val MAX_FAST_REAPPLY = 4
    private const val MAX_FLAP_RETRIES = 2
    private const val MAX_FORCE_STOP_ATTEMPTS = 3
    private const val MAX_GUARD_ATTEMPTS = 2
    /**
     * enqueue drops the oldest queued event once this many events are waiting for boot.
     */
    private const val MAX_PENDING_EVENTS = 64
    private const val MAX_TILE_ATTEMPTS = 3
    /**
     * Default scheduleOff delay, used for task removal and watchdog offs; process deaths use
     * OFF_SLOW_MS.
     */
    private const val OFF_FAST_MS = 500L
    private const val OFF_SLOW_MS = 1_500L
    /**
     * maybePrewarm waits at least this long after the last force stop before waking the client
     * again.
     */
    private const val PREWARM_AFTER_FORCE_STOP_MS = 10_000L
    private const val PREWARM_CHECK_MS = 7_000L
    private const val PREWARM_DEDUPE_MS = 1_200L
    private const val PREWARM_DELAY_MS = 1_500L
    private const val REAPPLY_FIRST_MS = 4_000L
    private const val REAPPLY_GUARD_MS = 12_000L
    private const val REAPPLY_SLOW_MS = 60_000L
    /**
     * Fast watchdog interval while the tunnel is still connecting; it is passed with the tick
     * limit to EnginePolicy.reconcileDelay.
     */
    private const val RECONCILE_CONNECTING_MS = 900L
    private const val RECONCILE_CONNECTING_TICKS = 8
    private const val RECONCILE_INTERVAL_MS = 5_000L
    /**
     * publishRuntime skips rewriting RuntimeDiagnostics when the status signature is unchanged and
     * the last write is younger than this.
     */
    private const val RUNTIME_REWRITE_MS = 5_000L
    /**
     * onScreenOff clamps the configured minutes into 1..120 before it arms its timer.
     */
    private const val SCREEN_OFF_MAX_MINUTES = 120
    private const val STOP_SERVICE_WAIT_MS = 500L
    private const val TASK_RECHECK_MS = 2_000L
    /**
     * Both tryExternalStart and tryQuickTile need reapplyCount of at least this value. The first
     * always-on repair therefore always goes straight to VpnSwitcher.reapply.
     */
    private const val TILE_AFTER_REAPPLY = 1
    private const val TILE_COOLDOWN_MS = 30_000L
    private const val TILE_TOGGLE_GUARD_MS = 8_000L
    /**
     * hasVpnTransport reuses its last answer for this long unless a caller asks for a refresh.
     */
    private const val TRANSPORT_MEMO_MS = 400L
    /**
     * beat() rewrites MODULE_VERSION_KEY once every this many successful heartbeat writes.
     */
    private const val VERSION_REWRITE_TICKS = 20

    /**
     * Passed to registerReceiver as the broadcast permission, so only senders that hold it reach
     * the command receiver.
     */
    private val REBOOT_PERMISSION =
        "${BuildConfig.APPLICATION_ID}.permission.REBOOT"

    /**
     * Started while the object is being built, so the looper exists when handler is created on the
     * next line.
     */
    private val thread = HandlerThread(TAG).apply {
        priority = Thread.NORM_PRIORITY
        start()
    }

    /**
     * Posted work runs serially on this thread, which is why the fields below are plain vars
     * without locks.
     */
    internal val handler = Handler(thread.looper)

    init {
        ModuleLog.attach(handler)
    }

    /**
     * Stays false until onBoot completes; until then the dispatch functions queue events instead
     * of handling them.
     */
    private var booted = false

    @Volatile
    private var appContext: Context? = null

    /**
     * Raised to cancel delayed service starts; checkDelayedServiceStart runs only when its
     * captured token still matches.
     */
    private var startToken = 0

    /**
     * Set when ensureVpn starts a connect attempt, or sees a tunnel while always-on is active or
     * points to the client. The watchdog and togglePause use it to decide whether the VPN is this
     * engine's to switch off.
     */
    private var autoSession = false

    /**
     * Mirrors the Settings.Secure flag written by togglePause; readPaused loads it at boot.
     */
    private var automationPaused = false

    /**
     * Target packages seen in the foreground that have not yet died or lost their task. While it
     * is non-empty and no off-trigger app is open, canTouchVpn forbids closing.
     */
    private val aliveTargets = HashSet<String>()

    /**
     * Package of the off-trigger app currently open. While set, enabling is blocked and the
     * watchdog exits early.
     */
    private var offAppForeground: String? = null

    /**
     * Last foreground package of any kind; EnginePolicy.isFreshOpen compares the next foreground
     * event against it.
     */
    private var lastForeground: String? = null

    private var currentSsid: String? = null

    /**
     * Default-network transport set by the network callback: 1 for Wi-Fi, 2 for mobile, 0 for
     * anything else.
     */
    internal var lastTransport: Int = 0

    /**
     * True while the current SSID is in cfg.wifiOff; turnOff and enabling both respect it.
     */
    private var wifiSuppressed = false

    /**
     * Set only when the screen-off timeout turns the VPN off. It blocks ensureVpn and the watchdog
     * until onScreenUnlocked clears it.
     */
    private var screenOffActive = false

    private var screenOffAt = 0L

    /**
     * Each onScreenOff timer captures this token; raising it cancels any timer still pending.
     */
    private var screenOffToken = 0

    /**
     * True after ensureVpn has seen the tunnel. The next call that finds no tunnel treats this as
     * a drop, not as a fresh start.
     */
    private var wasConnected = false

    /**
     * elapsedRealtime of the first time the current tunnel was seen, or 0 when there is none; it
     * measures how long a connection lived.
     */
    private var connectedAt = 0L

    /**
     * Start of the current connect attempt. The connected branch of ensureVpn publishes the
     * elapsed time once and then resets it to 0.
     */
    private var connectStartedAt = 0L

    /**
     * Consecutive watchdog rounds without a tunnel; reconcileDelay uses it to choose the next
     * interval.
     */
    private var connectingTicks = 0

    /**
     * Count of quick retries after short-lived connections, capped by MAX_FLAP_RETRIES and reset
     * once a connection proves stable.
     */
    private var flapRetries = 0

    /**
     * Keeps the "VPN on" toast to once per connection; turnOff and the drop path clear it.
     */
    private var connectedNotified = false

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private var rebootReceiverRegistered = false

    /**
     * transportAt and transportValue memoise the last hasVpnTransport lookup for
     * TRANSPORT_MEMO_MS.
     */
    private var transportAt = 0L

    private var transportValue = false

    private var lastBeatAt = 0L

    /**
     * Counts beat() writes modulo VERSION_REWRITE_TICKS; the version key is written when it is 0.
     */
    private var versionTicks = 0

    private var heartbeatStarted = false

    /**
     * Raised by each testClient call, so an older pollClientTest loop stops at its next check.
     */
    private var clientTestToken = 0

    private var lastConfigMissingAt = 0L

    /**
     * Events that arrived before boot, kept in arrival order and replayed by replayPendingEvents.
     */
    private val pendingEvents: ArrayDeque<PendingEvent> = ArrayDeque()

    /**
     * Reschedules itself on every run, even while no context is available. It refreshes the
     * heartbeat key and runtime status at the interval heartbeatDelay picks.
     */
    private val heartbeat = object : Runnable {
        override fun run() {
            context()?.let {
                beat(it)
                publishRuntime(it)
            }
            handler.postDelayed(this, heartbeatDelay())
        }
    }

    /**
     * With lastForegroundLogAt, lets logForeground suppress a repeat line for the same package
     * within FOREGROUND_LOG_MS.
     */
    private var lastLoggedForegroundPkg = ""

    private var lastForegroundLogAt = 0L

    private var lastStartAt = 0L

    /**
     * Start time of the current off, used by noteVpnDown to publish the time the disconnect took;
     * 0 once it has been published.
     */
    private var offStartedAt = 0L

    /**
     * Set when an off begins while the VPN was active; noteVpnDown shows the "VPN off" toast once
     * and clears it.
     */
    private var offToastPending = false

    /**
     * Runs on the main looper through toast(); a failure is logged and never thrown.
     */
    private fun showToast(context: Context, message: String) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            XposedBridge.log("[$TAG] toast failed: $e")
        }
    }

    /**
     * Always syncs the status notification. The RuntimeDiagnostics write is throttled: an
     * identical status signature within 5 s is skipped, while any change in status, reason,
     * transport or foreground app is written at once. Errors in the whole block are swallowed by
     * runCatching.
     */
    internal fun publishRuntime(context: Context?) {
        val ctx = context ?: return
        runCatching {
            val cfg = ConfigRepo.get(ctx)
            val (status, reason) = currentRule(cfg)
            // connectedAt is on the elapsedRealtime clock; the notification shows a wall-clock start.
            val since = if (connectedAt == 0L) 0L else
                System.currentTimeMillis() - (SystemClock.elapsedRealtime() - connectedAt)
            StatusNotification.sync(ctx, cfg, status, reason, since, hasVpnTransport(ctx), automationPaused)
            val signature = "$status|$reason|$lastTransport|${lastForeground.orEmpty()}"
            val now = SystemClock.elapsedRealtime()
            if (signature == lastRuntimeKey && now - lastRuntimeAt < RUNTIME_REWRITE_MS) {
                return
            }

            lastRuntimeKey = signature
            lastRuntimeAt = now
            RuntimeDiagnostics.publishRuntime(
                ctx,
                status,
                reason,
                lastTransport,
                lastForeground
            )
        }
    }

    /**
     * closeChainRunning and closeChainGen describe the close chain in progress; endCloseChain
     * clears the flag only for the matching generation.
     */
    internal var closeChainRunning = false
    internal var closeChainGen = 0
    /**
     * Raised by turnOff, the guard, verifyPrewarm and every ensureVpn call. closeChainValid
     * compares each chain step against it, so any newer on or off abandons older steps.
     */
    internal var offGeneration = 0
    internal var closeChainStartedAt = 0L

    /**
     * Set by turnOff when the client may be kept warm; maybePrewarm consumes or cancels it.
     */
    internal var pendingPrewarm: PrewarmRequest? = null

    private var tileAttempts = 0

    private var externalAttempts = 0

    private var fastRetryDone = false

    private var initWaitLogged = false

    /**
     * Checks run in priority order and the first match wins. For example, when paused and on a
     * wifi-off network at once, the result is "paused". The first value is a status key; the
     * second is a user-facing reason shown by the notification and diagnostics.
     */
    private fun currentRule(config: Config): Pair<String, String> {
        if (!config.enabled || config.vpnPackage.isEmpty()) {
            return "disabled" to "模块已关闭或未选择 VPN 客户端"
        }
        if (automationPaused) {
            return "paused" to "快捷磁贴已暂停自动联动"
        }
        if (wifiSuppressed) {
            val ssid = currentSsid
            val reason = if (ssid == null) {
                "命中关闭 Wi-Fi 规则"
            } else {
                "Wi-Fi \"$ssid\" 命中关闭规则"
            }
            return "wifiOff" to reason
        }
        val offApp = offAppForeground
        if (offApp != null) {
            return "offTarget" to "打开 $offApp 时保持断开"
        }
        if (isWifiOnActive(config)) {
            val ssid = currentSsid ?: ""
            return "wifiOn" to "Wi-Fi \"$ssid\" 命中开启规则"
        }
        if (!isNetworkAllowed(config)) {
            return "networkDisabled" to "当前网络类型已关闭自动开关"
        }
        if (userOff) {
            return "userOff" to "已手动关闭，等待重新打开目标应用"
        }
        if (aliveTargets.isNotEmpty()) {
            // With five alive targets, the reason lists the first three names and adds a suffix
            // that carries the total of 5.
            val first = aliveTargets.take(3).joinToString("、")
            val suffix = if (aliveTargets.size > 3) " 等 ${aliveTargets.size} 个" else ""
            return "target" to "目标应用在前台：$first$suffix"
        }
        return "idle" to "当前没有目标应用或触发条件"
    }

    private var reapplyCount = 0
    /**
     * Set when the tunnel drops on its own or an external off command arrives. Automatic enabling
     * then waits until a target app is opened fresh.
     */
    private var userOff = false
    private var lastApplyAt = 0L
    private var lastExternalAt = 0L
    private var lastTileClickAt = 0L
    private var lastTileToggleAt = 0L
    private var lastOffAt = 0L

    private var pendingExternalMode: String? = null
    private var lastForegroundTarget: String? = null
    private var lastForegroundSeenAt = 0L

    private var taskRecheckToken = 0
    private var failureStreak = 0
    private var failureLogged = false
    /**
     * offGuardToken and guardUntil bound the off guard: a newer token stops old ticks, and ticks
     * stop once the clock passes guardUntil.
     */
    internal var offGuardToken = 0
    internal var guardUntil = 0L
    internal var pendingGuard: GuardRequest? = null

    /**
     * Cleared by turnOff when the off follows a manual off, so that chain never force-stops the
     * client; ensureVpn sets it back to true.
     */
    internal var chainForceStopAllowed = true
    /**
     * Lets finishVerifyOff try stopVpnService only once per turnOff.
     */
    private var stopServiceTried = false
    private var lastForceStopAt = 0L
    private var lastForceStopPkg: String? = null

    private var lastPrewarmPkg: String? = null
    private var lastPrewarmAt = 0L

    private var offToken = 0
    private var watchdogRunning = false
    /**
     * Client that connected by itself when prewarmed; turnOff no longer schedules prewarms for it
     * until forgetClientMode clears it.
     */
    private var prewarmUnsupportedPkg: String? = null

    private var lastRuntimeKey: String? = null
    private var lastRuntimeAt = 0L

    /**
     * Reconciles state every few seconds while targets are active. Every early exit that does not
     * repost clears watchdogRunning, so startWatchdog can post it again. The process list is
     * loaded lazily at most once per run and shared by the two checks that need it.
     */
    private val watchdog: Runnable = object : Runnable {
        override fun run() {
            val ctx = context() ?: return
            val config = ConfigRepo.getOrNull(ctx)
            if (config == null) {
                noteConfigMissing(ctx, "watchdog")
                handler.postDelayed(this, RECONCILE_INTERVAL_MS)
                return
            }
            val alwaysOn = VpnSwitcher.isActive(ctx.contentResolver)
            var cachedProcesses: List<RunningAppProcessInfo>? = null
            var aliveProcessesLoaded = false
            fun aliveProcesses(): List<RunningAppProcessInfo>? {
                if (!aliveProcessesLoaded) {
                    cachedProcesses = runningProcesses(ctx)
                    aliveProcessesLoaded = true
                }

                return cachedProcesses
            }

            // Module disabled or no client chosen: turn off any active always-on and forget
            // targets.
            if (!config.enabled || config.vpnPackage.isEmpty()) {
                if (alwaysOn) {
                    turnOff("module disabled")
                }

                aliveTargets.clear()
                watchdogRunning = false
                return
            }
            if (automationPaused) {
                watchdogRunning = false
                return
            }

            if (screenOffActive) {
                watchdogRunning = false
                return
            }
            if (wifiSuppressed) {
                if (alwaysOn) {
                    turnOff("wifi off")
                }

                watchdogRunning = false
                return
            }
            // No target left, but this engine started the session and the VPN is still up, so an
            // off is scheduled rather than applied at once.
            if (aliveTargets.isEmpty()) {
                if (autoSession && offAppForeground == null &&
                    (alwaysOn || hasVpnTransport(ctx))
                ) {
                    log(
                        ctx,
                        "reconcile: no target alive but vpn still on -> schedule off"
                    )

                    scheduleOff(ctx, "no target alive")
                }

                watchdogRunning = false
                return
            }

            if (userOff) {
                watchdogRunning = false
                return
            }
            // When the off-trigger app's process has gone, the block is lifted and reconciling
            // continues in this same run.
            val offApp = offAppForeground
            if (offApp != null) {
                if (isProcessAlive(ctx, offApp, aliveProcesses())) {
                    watchdogRunning = false
                    return
                }

                offAppForeground = null
                log(ctx, "$offApp is gone, auto vpn available again")
            }
            // The wrong network type disconnects only when always-on is active; otherwise the
            // watchdog keeps polling so it can react when the network returns.
            if (!isNetworkAllowed(config)) {
                if (alwaysOn) {
                    log(ctx, "reconcile: network type disabled -> off")
                    turnOff("network type disabled")
                } else {
                    handler.postDelayed(this, RECONCILE_INTERVAL_MS)
                }

                return
            }
            // anyTargetAlive returns null when the process list is unusable; EnginePolicy decides
            // how that null counts.
            if (!EnginePolicy.shouldEnsureForProcessState(anyTargetAlive(ctx, aliveProcesses()))) {
                log(ctx, "reconcile: target process gone -> off")
                aliveTargets.clear()
                scheduleOff(ctx, "watchdog")
                watchdogRunning = false
                return
            }

            if (!alwaysOn && !ExternalControl.isKnown(ctx, config.vpnPackage)) {
                log(ctx, "reconcile: vpn is off but target alive -> enable")
            }

            // Reconnects if needed, then reposts at a delay chosen from whether a tunnel now
            // exists and how many rounds it has been missing.
            ensureVpn(ctx, config, null)
            val connected = hasVpnTransport(ctx)
            connectingTicks = if (connected) 0 else connectingTicks + 1
            val delay = EnginePolicy.reconcileDelay(
                connected,
                connectingTicks,
                RECONCILE_CONNECTING_TICKS,
                RECONCILE_CONNECTING_MS,
                RECONCILE_INTERVAL_MS
            )

            handler.postDelayed(this, delay)
        }
    }

    // Null when the process list is unusable, e.g. it only shows our own processes.
    private fun anyTargetAlive(
        ctx: Context,
        processes: List<RunningAppProcessInfo>? = null
    ): Boolean? {
        val items = processes ?: runningProcesses(ctx) ?: return null
        val mine = Process.myUid()
        if (items.none { it.uid != mine }) return null
        return aliveTargets.any { target ->
            items.any { it.processName == target || it.processName.startsWith("$target:") }
        }
    }

    /**
     * Null when the ActivityManager is unavailable or the query throws.
     */
    private fun runningProcesses(ctx: Context): List<RunningAppProcessInfo>? {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return null

        return runCatching { am.runningAppProcesses }
            .getOrNull()
    }

    /**
     * Polls every 400 ms, with the first poll 400 ms after the call. It calls onDone(true) once
     * the tunnel is gone, or onDone(false) once waitMs has passed, so 1200 ms gives about three
     * polls. If the chain becomes invalid it stops silently and onDone is never called.
     */
    private fun awaitDown(ctx: Context, pkg: String, gen: Int, waitMs: Long, onDone: (Boolean) -> Unit) {
        val startedAt = SystemClock.elapsedRealtime()
        val poll = object : Runnable {
            override fun run() {
                if (!closeChainValid(ctx, pkg, gen)) return
                val down = !hasVpnTransport(ctx, refresh = true)
                val expired = SystemClock.elapsedRealtime() - startedAt >= waitMs
                if (down || expired) {
                    onDone(down)
                    return
                }
                handler.postDelayed(this, 400L)
            }
        }
        handler.postDelayed(poll, 400L)
    }

    private fun stopStepLabel(step: EnginePolicy.StopStep): CharSequence {
        return step.name.lowercase(Locale.ROOT)
    }

    /**
     * Any later scheduleOff, turnOff or target-foreground event raises offToken, so a stale
     * delayed off is dropped before the policy check.
     */
    private fun checkDelayedOff(token: Int, ctx: Context, reason: String) {
        if (token == offToken) {
            val cfg = ConfigRepo.get(ctx)
            val wifiOnActive = cfg.enabled && isWifiOnActive(cfg)
            if (EnginePolicy.shouldRunDelayedOff(
                    token,
                    offToken,
                    aliveTargets.isNotEmpty(),
                    wifiOnActive
                )
            ) {
                turnOff(reason)
            }
        }
    }

    /**
     * Gives the service one extra start FAST_RETRY_MS after an external-only attempt. It does
     * nothing if state changed, a tunnel came up, or the client process is still alive and
     * initialising.
     */
    private fun checkFastRetry(ctx: Context, pkg: String) {
        val cfg = ConfigRepo.get(ctx)
        if (!cfg.enabled || cfg.vpnPackage != pkg || automationPaused || userOff ||
            wifiSuppressed || offAppForeground != null || aliveTargets.isEmpty()
        ) {
            return
        }
        if (hasVpnTransport(ctx)) {
            return
        }
        if (isProcessAlive(ctx, pkg, null)) {
            log(ctx, "fast retry skipped: client process is alive, still initializing")

            return
        }

        ExternalControl.startVpnService(ctx, pkg)
        lastApplyAt = SystemClock.elapsedRealtime()
        log(ctx, "fast retry: no tunnel after ${FAST_RETRY_MS}ms, start service again")
    }

    /**
     * Runs when the screen-off timer fires. The token check drops timers cancelled by screen-on;
     * the policy then decides from the config, screen state, fresh transport and elapsed time.
     */
    private fun checkScreenOffTimeout(token: Int, ctx: Context) {
        if (token != screenOffToken) return
        val cfg = ConfigRepo.get(ctx)
        val elapsed = SystemClock.elapsedRealtime() - screenOffAt
        if (EnginePolicy.shouldDisconnectOnScreenOff(
                cfg.disconnectOnScreenOff && cfg.enabled,
                isScreenOn(ctx),
                hasVpnTransport(ctx, refresh = true),
                elapsed,
                cfg.screenOffMinutes
            )
        ) {

            log(ctx, "screen off ${cfg.screenOffMinutes}min -> off")
            screenOffActive = true
            turnOff("screen off")
        }
    }

    /**
     * Runs 250 ms after scheduleDelayedServiceStart. Every condition is re-read, so a target
     * leaving or an off trigger in between cancels the start.
     */
    private fun checkDelayedServiceStart(token: Int, ctx: Context, pkg: String) {
        val cfg = ConfigRepo.get(ctx)
        val wifiOnActive = cfg.enabled && isWifiOnActive(cfg)
        val valid = EnginePolicy.shouldRunDelayedStart(
            token,
            startToken,
            pkg,
            cfg.enabled,
            cfg.vpnPackage,
            offAppForeground != null,
            userOff,
            wifiSuppressed,
            isNetworkAllowed(cfg),
            aliveTargets.isNotEmpty(),
            wifiOnActive
        )

        if (!valid) {
            log(ctx, "delayed service start cancelled (state changed)")
            return
        }

        ExternalControl.startVpnService(ctx, pkg)
    }

    /**
     * After a tile click that did not close the tunnel, the chain moves on to finishVerifyOff with
     * no force stops counted; the activity step is not tried again.
     */
    private fun verifyOffStepAfterTile(
        ctx: Context,
        gen: Int,
        pkg: String,
        steps: List<EnginePolicy.StopStep>,
        down: Boolean
    ) {
        if (down) {
            noteVpnDown(ctx)
            log(ctx, "verify: vpn is down (qs tile)")
            endCloseChain(ctx, gen)
        } else {
            finishVerifyOff(ctx, pkg, gen, 0, steps)
        }
    }

    /**
     * After the broadcast wait, a live tunnel sends the chain into verifyOffStep with the activity
     * step still allowed.
     */
    private fun verifyOffClientStopped(
        ctx: Context,
        gen: Int,
        pkg: String,
        steps: List<EnginePolicy.StopStep>,
        down: Boolean
    ) {
        if (down) {
            noteVpnDown(ctx)
            log(ctx, "verify: vpn is down (client stopped)")
            endCloseChain(ctx, gen)
        } else {
            verifyOffStep(ctx, pkg, gen, true, steps)
        }
    }

    /**
     * False while system always-on is active or a target still owns the VPN. Each close-chain step
     * then stops through closeChainValid.
     */
    private fun canTouchVpn(ctx: Context): Boolean {
        val always = VpnSwitcher.isActive(ctx.contentResolver)
        val targetOwnsVpn = aliveTargets.isNotEmpty() &&
            offAppForeground == null
        return !always && !targetOwnsVpn
    }

    /**
     * Rechecks with a fresh transport query STOP_SERVICE_WAIT_MS after stopVpnService, and
     * escalates to finishVerifyOff if the tunnel is still up.
     */
    private fun finishVerifyOffAfterStop(
        ctx: Context,
        pkg: String,
        gen: Int,
        forceStops: Int,
        steps: List<EnginePolicy.StopStep>
    ) {
        if (!closeChainValid(ctx, pkg, gen)) return
        val down = !hasVpnTransport(ctx, refresh = true)
        if (down) {
            noteVpnDown(ctx)
            log(ctx, "verify: vpn is down (VpnService stopped)")
            endCloseChain(ctx, gen)
            return
        }
        finishVerifyOff(ctx, pkg, gen, forceStops, steps)
    }

    /**
     * Only the current generation may end the chain. A guard request is started only if it belongs
     * to that same generation. Prewarm, which waits while a chain runs, is retried here.
     */
    private fun endCloseChain(ctx: Context?, gen: Int) {
        if (gen != closeChainGen) return
        closeChainRunning = false
        closeChainStartedAt = 0L
        val protect = pendingGuard?.also { pendingGuard = null }
        if (ctx != null) {
            if (protect != null && protect.generation == gen) {
                startOffGuard(ctx, protect)
            }

            maybePrewarm(ctx)
        }
    }

    /**
     * Starts a close chain. It bumps the generation and tokens to cancel pending starts and offs,
     * hands back always-on, resets the connect counters, and posts verifyOff.
     */
    private fun turnOff(reason: String) {
        val ctx = context() ?: return
        beat(ctx)
        val cfg = ConfigRepo.get(ctx)
        val gen = offGeneration + 1
        offGeneration = gen
        // Read before userOff is cleared below. A chain that follows a manual off may not
        // force-stop and is reported as such to the guard policy.
        val wasUserOff = userOff
        chainForceStopAllowed = !wasUserOff
        offToken += 1
        // Taken before always-on is disabled, because afterwards isActive no longer reflects what
        // was on.
        val wasActive = VpnSwitcher.isActive(ctx.contentResolver) ||
            hasVpnTransport(ctx, refresh = true)
        val disabled = VpnSwitcher.disable(ctx, cfg.restoreOriginal, cfg.vpnPackage)
        val cleared = VpnSwitcher.clearIfPointsTo(ctx, cfg.vpnPackage)
        // True when this call actually changed the always-on setting; it picks the log wording,
        // the verify delay and the guard's clearing behaviour.
        val tookOwnership = disabled || cleared
        reapplyCount = 0
        tileAttempts = 0
        externalAttempts = 0
        connectedNotified = false
        wasConnected = false
        offToastPending = false
        connectedAt = 0L
        connectStartedAt = 0L
        flapRetries = 0
        fastRetryDone = false
        initWaitLogged = false
        lastStartAt = 0L
        stopServiceTried = false
        guardUntil = 0L
        offGuardToken += 1
        pendingGuard = null
        pendingPrewarm = null
        closeChainRunning = true
        closeChainGen = gen
        closeChainStartedAt = SystemClock.elapsedRealtime()
        val protect = EnginePolicy.shouldHandOffToGuard(
            cfg.offGuard,
            tookOwnership,
            wasActive,
            wasUserOff
        )
        offStartedAt = SystemClock.elapsedRealtime()
        lastOffAt = offStartedAt
        stopWatchdog()
        startToken += 1
        pendingExternalMode = null
        autoSession = false
        userOff = false
        // Read after disabling, so the log shows the always-on value that remains.
        val alwaysOn = VpnSwitcher.currentAlwaysOn(ctx).orEmpty()
        val action = if (tookOwnership) {
            "vpn OFF ($reason)"
        } else {
            "off requested ($reason, 未接管常驻设置)"
        }

        log(ctx, "$action, always_on='${alwaysOn.ifEmpty { "-" }}'")

        offToastPending = wasActive
        // Waits 600 ms when the setting was changed, giving the system time to tear the tunnel
        // down, and 300 ms otherwise.
        val verifyDelay = if (tookOwnership) 600L else 300L
        handler.postDelayed({
            verifyOff(
                ctx,
                cfg.vpnPackage,
                gen,
                allowForceStop = chainForceStopAllowed &&
                    EnginePolicy.allowForceStopOnClose(
                        cfg.forceStopVpn,
                        cfg.keepClientAlive,
                        cfg.forceStopImmediately
                    )
            )
        }, verifyDelay)
        // Set after verifyOff is posted, but the serial handler runs that post later, so
        // endCloseChain always finds this request.
        if (protect) {
            pendingGuard = GuardRequest(
                vpnPackage = cfg.vpnPackage,
                generation = gen,
                tookOwnership = tookOwnership,
                wasActive = wasActive,
                wasUserOff = wasUserOff
            )
        }

        // Keeps the client warm only when configured to keep it alive without immediate force
        // stop, and when it has not proven to connect by itself on wake.
        val mayWarm = cfg.keepClientAlive &&
            !cfg.forceStopImmediately &&
            cfg.vpnPackage.isNotEmpty() &&
            cfg.vpnPackage != prewarmUnsupportedPkg
        if (mayWarm) {
            pendingPrewarm = PrewarmRequest(
                cfg.vpnPackage,
                SystemClock.elapsedRealtime() + PREWARM_DELAY_MS
            )
            handler.postDelayed({ maybePrewarm(ctx) }, PREWARM_DELAY_MS)
        }
        publishRuntime(ctx)
    }

    /**
     * Watches GUARD_WINDOW_MS after an off and closes the tunnel again if it comes back without a
     * target. It makes at most MAX_GUARD_ATTEMPTS re-closes, each at least the current delay after
     * the last one. A newer guard, a returning target or an open off-trigger app ends it.
     */
    private fun startOffGuard(ctx: Context, state: GuardRequest) {
        val cfg = ConfigRepo.get(ctx)
        if (!cfg.offGuard || state.vpnPackage.isEmpty()) return
        val now = SystemClock.elapsedRealtime()
        guardUntil = maxOf(guardUntil, now + GUARD_WINDOW_MS)
        val token = ++offGuardToken
        var closeAttempts = 0
        var delay = GUARD_FIRST_MS
        var lastCloseAt = 0L
        var generation = state.generation
        // Watches the guard window and closes the tunnel again if the client reconnects by itself.
        val tick = object : Runnable {
            override fun run() {
                if (token != offGuardToken) return
                val tickNow = SystemClock.elapsedRealtime()
                if (tickNow >= guardUntil) return
                if (aliveTargets.isNotEmpty() || offAppForeground != null) return
                // While the chain for the current generation is still working, the guard only
                // waits.
                val chainBusy = closeChainRunning && closeChainGen == generation
                if (!chainBusy && closeAttempts < MAX_GUARD_ATTEMPTS &&
                    tickNow - lastCloseAt >= delay && hasVpnTransport(ctx, refresh = true)
                ) {
                    closeAttempts += 1
                    lastCloseAt = tickNow
                    if (state.tookOwnership) {
                        VpnSwitcher.clearIfPointsTo(ctx, state.vpnPackage)
                    }
                    // Each re-close is its own chain generation, so steps left over from the
                    // previous chain invalidate themselves.
                    generation = offGeneration + 1
                    offGeneration = generation
                    closeChainRunning = true
                    closeChainGen = generation
                    closeChainStartedAt = tickNow
                    log(ctx, "off guard: vpn came back -> close again ($closeAttempts/$MAX_GUARD_ATTEMPTS)")
                    verifyOff(
                        ctx,
                        state.vpnPackage,
                        generation,
                        allowForceStop = !state.wasUserOff && chainForceStopAllowed &&
                            EnginePolicy.allowForceStopOnClose(
                                cfg.forceStopVpn,
                                cfg.keepClientAlive,
                                cfg.forceStopImmediately
                            )
                    )
                }
                // The delay doubles whether or not a close was made, so the ticks thin out over
                // the window.
                delay *= 2
                handler.postDelayed(this, delay)
            }
        }
        handler.postDelayed(tick, delay)
    }

    /**
     * Runs the PrewarmRequest left by turnOff. It cancels the request when the client, switch,
     * pause, user off or a returning target makes it pointless. It only returns while a chain
     * runs, because endCloseChain calls it again.
     */
    internal fun maybePrewarm(ctx: Context) {
        val request = pendingPrewarm ?: return
        val cfg = ConfigRepo.get(ctx)
        if (!cfg.enabled || cfg.vpnPackage != request.vpnPackage) {
            pendingPrewarm = null
            log(ctx, "prewarm cancelled: 客户端或开关已变")
            return
        }
        if (userOff || automationPaused) {
            pendingPrewarm = null
            log(ctx, "prewarm skipped: 已停止自动控制")
            return
        }
        if (aliveTargets.isNotEmpty() || offAppForeground != null) {
            pendingPrewarm = null
            log(ctx, "prewarm skipped: 目标应用已回到前台，不用预热")

            return
        }
        if (closeChainRunning) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        val hasTransport = hasVpnTransport(ctx)
        val alive = isProcessAlive(ctx, request.vpnPackage, null)

        when (EnginePolicy.prewarmGate(
            false,
            now,
            guardUntil,
            request.notBefore,
            hasTransport,
            alive,
            now - lastForceStopAt,
            PREWARM_AFTER_FORCE_STOP_MS
        )) {
            EnginePolicy.PrewarmGate.WAIT_CHAIN -> return
            EnginePolicy.PrewarmGate.WAIT_GUARD -> {
                // Retries 300 ms after the guard window ends.
                handler.postDelayed({ maybePrewarm(ctx) }, guardUntil - now + 300)

                return
            }
            EnginePolicy.PrewarmGate.WAIT_TIME -> {
                handler.postDelayed(
                    { maybePrewarm(ctx) },
                    request.notBefore - now
                )

                return
            }
            EnginePolicy.PrewarmGate.SKIP_TRANSPORT -> {
                pendingPrewarm = null
                log(ctx, "prewarm skipped: 隧道还连着，这一轮不用预热")
                return
            }
            EnginePolicy.PrewarmGate.SKIP_ALIVE -> {
                pendingPrewarm = null
                log(ctx, "prewarm skipped: 客户端进程还活着，不用预热")
                return
            }
            EnginePolicy.PrewarmGate.SKIP_FORCE_STOP -> {
                // If the last force stop was 4000 ms ago, this waits 10000 − 4000 + 300 = 6300 ms;
                // the wait never drops below 300 ms.
                val cooldownWait = lastForceStopAt + PREWARM_AFTER_FORCE_STOP_MS - now + 300
                val delay = if (cooldownWait < 300) 300L else cooldownWait
                log(ctx, "prewarm: 刚强停过，${delay}ms 后再预热")
                handler.postDelayed({ maybePrewarm(ctx) }, delay)

                return
            }
            // The request is consumed before waking, so a failed or repeated wake does not loop;
            // verifyPrewarm checks the result after PREWARM_CHECK_MS.
            EnginePolicy.PrewarmGate.GO -> {
                pendingPrewarm = null
                val cleared = Packages.unstop(request.vpnPackage)
                log(
                    ctx,
                    "prewarm: 开始预热 ${request.vpnPackage}（清除 stopped=$cleared）"
                )

                val started = ExternalControl.prewarm(
                    ctx,
                    request.vpnPackage,
                    handler,
                )

                if (!started) return
                handler.postDelayed(
                    { verifyPrewarm(ctx, request) },
                    PREWARM_CHECK_MS
                )
                return
            }
        }
    }

    /**
     * If the woken client connected by itself, it is marked so turnOff stops prewarming it, and a
     * fresh close chain is started to undo the connection.
     */
    private fun verifyPrewarm(ctx: Context, request: PrewarmRequest) {
        val cfg = ConfigRepo.get(ctx)
        if (!cfg.enabled || cfg.vpnPackage != request.vpnPackage ||
            aliveTargets.isNotEmpty() || offAppForeground != null
        ) {
            return
        }

        if (hasVpnTransport(ctx, refresh = true)) {
            prewarmUnsupportedPkg = request.vpnPackage
            log(ctx, "prewarm: 客户端一被唤醒就自己连上了，以后不再预热，并再关一次")

            closeChainRunning = true
            val gen = offGeneration + 1
            offGeneration = gen
            closeChainGen = gen
            closeChainStartedAt = SystemClock.elapsedRealtime()
            verifyOff(
                ctx,
                request.vpnPackage,
                gen,
                allowForceStop = chainForceStopAllowed &&
                    EnginePolicy.allowForceStopOnClose(
                        cfg.forceStopVpn,
                        cfg.keepClientAlive,
                        cfg.forceStopImmediately
                    )
            )
        }
    }

    /**
     * Brings the VPN up or keeps it up. Any running close chain and guard are cancelled first.
     * Then exactly one branch runs: record a live tunnel, react to a drop, respect a manual off,
     * or start through a remembered external mode, always-on reapply, or a fresh always-on enable.
     */
    private fun ensureVpn(ctx: Context, cfg: Config, triggerPkg: String? = null) {
        ClientStartGuard.release()
        if (automationPaused || screenOffActive) return

        // Bumping the generation makes closeChainValid reject every pending step of the old chain.
        offGeneration += 1
        val chainWasRunning = closeChainRunning
        if (chainWasRunning) {
            offToastPending = false
            pendingPrewarm = null
            val who = triggerPkg ?: lastForegroundTarget ?: lastForeground ?: "目标应用"
            log(ctx, "off cancelled: $who 回到前台，本轮不做关闭")
        }

        closeChainRunning = false
        closeChainStartedAt = 0L
        pendingGuard = null
        offGuardToken += 1
        guardUntil = 0L
        chainForceStopAllowed = true
        val pointsToUs = VpnSwitcher.currentAlwaysOn(ctx) == cfg.vpnPackage
        val alwaysActive = VpnSwitcher.isActive(ctx.contentResolver)
        val connected = hasVpnTransport(ctx)

        // A live tunnel ends any manual off, resets every retry counter, and remembers the
        // external mode that brought it up.
        if (connected) {
            userOff = false
            val connectNow = SystemClock.elapsedRealtime()
            if (connectedAt == 0L) connectedAt = connectNow
            // flapRetries is cleared only once the connection has lived STABLE_CONNECTION_MS, so
            // fast repeated drops still use up the retry budget.
            if (connectNow - connectedAt >= EnginePolicy.STABLE_CONNECTION_MS) {
                flapRetries = 0
            }
            if (connectStartedAt != 0L) {
                val elapsed = connectNow - connectStartedAt
                connectStartedAt = 0L
                RuntimeDiagnostics.publishTiming(ctx, "on", elapsed)
            }
            if (alwaysActive || pointsToUs) {
                autoSession = true
            }

            if (failureStreak > 0) {
                log(ctx, "vpn connected (after $failureStreak failed attempts)")
            }

            pendingExternalMode?.let { mode ->
                ExternalControl.remember(ctx, cfg.vpnPackage, mode)
                log(
                    ctx,
                    "external mode '$mode' works for ${cfg.vpnPackage}, remembered"
                )
            }
            pendingExternalMode = null
            // The "on" toast is skipped when an off was just cancelled with the tunnel still up,
            // or when the tunnel returns right after an off.
            if (!connectedNotified) {
                connectedNotified = true
                if (chainWasRunning) {

                    log(ctx, "off cancelled but vpn stayed up -> skip the 'enabled' toast")
                } else if (EnginePolicy.isFreshOff(
                        SystemClock.elapsedRealtime() - lastOffAt
                    )) {
                    log(ctx, "vpn came back right after off -> skip the 'enabled' toast")
                } else {
                    toast(ctx, "VPN 已开启", cfg.toastEnabled)
                }
            }
            failureStreak = 0
            failureLogged = false
            tileAttempts = 0
            reapplyCount = 0
            externalAttempts = 0
            fastRetryDone = false
            initWaitLogged = false
            lastStartAt = 0L
            wasConnected = true
            return
        }

        // The tunnel was up at the last check and is gone now. lived is Long.MAX_VALUE when the
        // start time is unknown, so that case is never a short flap.
        if (wasConnected) {
            val now = SystemClock.elapsedRealtime()
            val lived = if (connectedAt != 0L) now - connectedAt else Long.MAX_VALUE
            wasConnected = false
            connectedAt = 0L
            connectingTicks = 0
            if (autoSession && EnginePolicy.isStartupFlap(
                    lived,
                    flapRetries,
                    MAX_FLAP_RETRIES,
                    if (aliveTargets.isNotEmpty()) EnginePolicy.TARGET_FLAP_MS else EnginePolicy.STARTUP_FLAP_MS
                )) {
                // A short-lived drop during an auto session is retried: lastApplyAt is replaced by
                // EnginePolicy.rewindForRetry's value, which changes when the cooldown checks
                // below allow the next start.
                flapRetries += 1
                externalAttempts = 0
                lastApplyAt = EnginePolicy.rewindForRetry(
                    now,
                    lastApplyAt,
                    EXTERNAL_ONLY_GUARD_MS,
                    FLAP_RETRY_MS
                )

                log(ctx, "vpn dropped after ${lived}ms -> retry ($flapRetries/$MAX_FLAP_RETRIES)")

                return
            }

            // Any other drop is taken as a user disconnect. Auto mode stops and always-on is
            // handed back, so the VPN stays off until a target is opened fresh.
            externalAttempts = 0
            reapplyCount = 0
            connectedNotified = false
            autoSession = false
            userOff = true
            startToken += 1
            stopWatchdog()
            lastOffAt = now
            connectStartedAt = 0L
            val cleared = if (alwaysActive) {
                VpnSwitcher.disable(ctx, cfg.restoreOriginal, cfg.vpnPackage)
            } else if (pointsToUs) {
                VpnSwitcher.clearIfPointsTo(ctx, cfg.vpnPackage)
            } else {
                false
            }
            if (alwaysActive || pointsToUs) {

                log(ctx, "vpn dropped, always-on cleared=$cleared so it stays off")
            }

            val lifeText = if (lived == Long.MAX_VALUE) "" else " after ${lived}ms"
            log(ctx, "vpn dropped$lifeText -> stay off until a target app is reopened")

            return
        }

        if (userOff) {
            return
        }

        // First pass of a connect attempt: start the timing and reset the per-attempt retry flags.
        autoSession = true
        val now = SystemClock.elapsedRealtime()
        if (connectStartedAt == 0L) {
            connectStartedAt = now

            fastRetryDone = false
            initWaitLogged = false
            lastStartAt = 0L
        }

        val known = ExternalControl.modeOf(ctx, cfg.vpnPackage)

        // A remembered external mode skips always-on entirely. Attempts are at least
        // EXTERNAL_ONLY_GUARD_MS apart; after MAX_EXTERNAL_ATTEMPTS they wait REAPPLY_SLOW_MS
        // since the last one.
        if (known != null) {
            if (Packages.unstop(cfg.vpnPackage) && lastForceStopPkg == cfg.vpnPackage) {
                lastForceStopPkg = null
                log(ctx, "cleared stopped state for ${cfg.vpnPackage} (after force stop)")
            }

            if (EnginePolicy.cooldownReady(now, lastApplyAt, EXTERNAL_ONLY_GUARD_MS) &&
                (externalAttempts < MAX_EXTERNAL_ATTEMPTS || EnginePolicy.cooldownReady(now, lastApplyAt, REAPPLY_SLOW_MS))) {

                // When a retry finds the client process alive but started less than
                // EXTERNAL_INIT_GRACE_MS ago, the policy decides whether to wait; the log line is
                // written once per attempt.
                if (EnginePolicy.waitForClientInit(
                        externalAttempts > 0,
                        now - lastStartAt,
                        isProcessAlive(ctx, cfg.vpnPackage, null),
                        EXTERNAL_INIT_GRACE_MS
                    )
                ) {
                    if (!initWaitLogged) {
                        initWaitLogged = true

                        log(ctx, "external-only: 客户端还在初始化，最多再等 4 秒再重发启动")

                    }

                    return
                }
                lastApplyAt = now
                lastStartAt = now

                externalAttempts += 1
                if (known == "activity" && cfg.allowVpnUi &&
                    ExternalControl.start(ctx, cfg.vpnPackage)
                ) {
                    pendingExternalMode = "activity"
                    log(ctx, "external-only: start via external control (remembered)")

                    return
                }

                // externalAttempts was already raised, so "<= 2" covers the first and second
                // attempts, which always try the service path.
                if (known == "service" || externalAttempts <= 2) {

                    log(ctx, "external-only: restart VPN service without UI (attempt $externalAttempts)")

                    scheduleDelayedServiceStart(ctx, cfg)

                    scheduleFastRetry(ctx, cfg)

                    return
                }

                if (cfg.allowVpnUi && ExternalControl.start(ctx, cfg.vpnPackage)) {

                    pendingExternalMode = "activity"
                    log(ctx, "external-only: start via client UI (allowed in settings)")

                    return
                }

                log(
                    ctx,
                    "external-only: 无法在后台拉起 ${cfg.vpnPackage}，请在客户端里打开「自动连接」，或在「高级」里允许短暂打开客户端界面"
                )

                return
            }
            return
        }

        // The cooldown grows with reapplyCount, as computed by EnginePolicy.reapplyInterval from
        // the fast and slow intervals.
        val reapplyCooldown = EnginePolicy.reapplyInterval(
            reapplyCount,
            MAX_FAST_REAPPLY,
            REAPPLY_GUARD_MS,
            REAPPLY_SLOW_MS,
            REAPPLY_FIRST_MS
        )
        if (!EnginePolicy.cooldownReady(now, lastApplyAt, reapplyCooldown)) {
            return
        }

        // Always-on points to the client and is active, yet there is no tunnel. It escalates to
        // external start, then the quick tile, then a plain reapply, each limited by its own
        // counters and cooldowns.
        if (alwaysActive && pointsToUs) {
            if (reapplyCount == 0) {
                if (Packages.unstop(cfg.vpnPackage)) {

                    log(ctx, "cleared force-stop state for ${cfg.vpnPackage}")
                }
            }

            if (tryExternalStart(ctx, cfg, now)) {
                lastApplyAt = now
                return
            }

            if (reapplyCount >= TILE_AFTER_REAPPLY &&
                tryQuickTile(ctx, cfg, now)) {
                lastApplyAt = now
                return
            }
            log(ctx, "vpn is down while setting points to us -> reapply")
            VpnSwitcher.reapply(ctx, cfg.vpnPackage, cfg.lockdown)
            lastApplyAt = now
            reapplyCount += 1
            noteFailure(ctx, cfg)
            return
        }

        // Always-on is not yet set to the client: clear its stopped state, enable it, and reset
        // the escalation counters.
        Packages.unstop(cfg.vpnPackage)
        val ok = VpnSwitcher.enable(ctx, cfg.vpnPackage, cfg.lockdown)
        lastApplyAt = now
        reapplyCount = 0
        tileAttempts = 0
        externalAttempts = 0
        connectedNotified = false

        log(ctx, "apply vpn ok=$ok (active=$alwaysActive, pointsToUs=$pointsToUs, connected=$connected)")
        if (ok) {
            val mode = ExternalControl.modeOf(ctx, cfg.vpnPackage)

            if (mode == "activity") {

                if (ExternalControl.start(ctx, cfg.vpnPackage)) {

                    pendingExternalMode = "activity"
                    externalAttempts += 1
                    lastExternalAt = now
                    log(ctx, "known client: start via external control")
                }
            } else if (mode == "service") {

                pendingExternalMode = "service"
                externalAttempts += 1
                lastExternalAt = now

                log(ctx, "known client: start VPN service (no ui)")
                scheduleDelayedServiceStart(ctx, cfg)
            }
        }

        if (!ok) noteFailure(ctx, cfg)
    }

    /**
     * On the first attempt it stops the client's VpnService before starting it again. The start
     * runs 250 ms later under a new startToken, so a later call supersedes this one.
     */
    private fun scheduleDelayedServiceStart(ctx: Context, cfg: Config) {
        if (cfg.vpnPackage.isEmpty()) return
        val pkg = cfg.vpnPackage
        pendingExternalMode = "service"
        if (externalAttempts <= 1) {
            ExternalControl.stopVpnService(ctx, pkg)
        }
        val token = ++startToken
        handler.postDelayed({ checkDelayedServiceStart(token, ctx, pkg) }, 250L)
    }

    /**
     * Armed at most once per connect attempt; fastRetryDone is reset by turnOff, a connection, and
     * a new attempt.
     */
    private fun scheduleFastRetry(ctx: Context, cfg: Config) {
        if (fastRetryDone || cfg.vpnPackage.isEmpty()) return
        fastRetryDone = true
        val pkg = cfg.vpnPackage
        handler.postDelayed({ checkFastRetry(ctx, pkg) }, FAST_RETRY_MS)
    }

    /**
     * First step of a close chain. It returns when the tunnel is already down, otherwise it builds
     * the step list from config. The client stop broadcast goes first when listed and accepted;
     * later steps are chained through awaitDown.
     */
    internal fun verifyOff(ctx: Context, pkg: String, gen: Int, allowForceStop: Boolean = true) {
        if (!closeChainValid(ctx, pkg, gen)) return
        val down = !hasVpnTransport(ctx, refresh = true)
        if (down) {
            noteVpnDown(ctx)
            log(ctx, "verify: vpn is down")
            endCloseChain(ctx, gen)
            return
        }
        val cfg = ConfigRepo.get(ctx)
        // The tile step is left out for clients in service mode.
        val serviceStop = pkg.isNotEmpty() && ExternalControl.modeOf(ctx, pkg) == "service"
        val hasTile = pkg.isNotEmpty() && QuickTiles.find(ctx, pkg) != null
        val steps = EnginePolicy.stopOrder(
            pkg.isNotEmpty(),
            cfg.allowVpnUi,
            hasTile && !serviceStop,
            cfg.forceStopVpn && allowForceStop,
            cfg.forceStopImmediately
        )

        log(ctx, "verify: steps=" + steps.joinToString(">") { stopStepLabel(it) })
        if (EnginePolicy.StopStep.BROADCAST in steps && ExternalControl.requestStop(ctx, pkg)) {
            val wait = EnginePolicy.broadcastWaitMs(serviceStop)
            awaitDown(ctx, pkg, gen, wait) { down ->
                verifyOffClientStopped(ctx, gen, pkg, steps, down)
            }
            return
        }
        verifyOffStep(ctx, pkg, gen, true, steps)
    }

    /**
     * After the client's stop activity failed to close the tunnel, the chain continues with
     * activity disabled so it is not tried twice.
     */
    private fun verifyOffStepAfterActivityStop(
        ctx: Context,
        gen: Int,
        pkg: String,
        steps: List<EnginePolicy.StopStep>,
        down: Boolean
    ) {
        if (down) {
            noteVpnDown(ctx)
            log(ctx, "verify: vpn is down (client stop activity)")
            endCloseChain(ctx, gen)
        } else {
            verifyOffStep(ctx, pkg, gen, false, steps)
        }
    }

    /**
     * Tries the client stop activity (waiting 2.5 s) and then the quick tile (waiting 1.2 s),
     * before handing over to finishVerifyOff.
     */
    private fun verifyOffStep(
        ctx: Context,
        pkg: String,
        gen: Int,
        tryActivity: Boolean,
        steps: List<EnginePolicy.StopStep>
    ) {
        if (!closeChainValid(ctx, pkg, gen)) return
        val cfg = ConfigRepo.get(ctx)
        val down = !hasVpnTransport(ctx, refresh = true)
        if (down) {
            noteVpnDown(ctx)
            log(ctx, "verify: vpn is down")
            endCloseChain(ctx, gen)
            return
        }
        if (tryActivity && EnginePolicy.StopStep.ACTIVITY in steps &&
            cfg.allowVpnUi && pkg.isNotEmpty() && ExternalControl.stop(ctx, pkg)
        ) {

            awaitDown(ctx, pkg, gen, 2_500L) { vpnDown ->
                verifyOffStepAfterActivityStop(ctx, gen, pkg, steps, vpnDown)
            }
            return
        }
        val nowForTile = SystemClock.elapsedRealtime()
        // A tile clicked within TILE_TOGGLE_GUARD_MS is not clicked again; for example, one
        // clicked 5 s ago is skipped because the window is 8 s.
        val tileCooled = EnginePolicy.tileToggleAllowed(
            nowForTile,
            lastTileToggleAt,
            TILE_TOGGLE_GUARD_MS
        )
        if (EnginePolicy.StopStep.TILE in steps && !tileCooled) {
            log(ctx, "verify: tile toggled ${nowForTile - lastTileToggleAt}ms ago, skip the second toggle (would turn the vpn back on)")
        }
        val tile = if (EnginePolicy.StopStep.TILE in steps && tileCooled) {
            QuickTiles.find(ctx, pkg)
        } else {
            null
        }
        if (tile != null) {
            if (QuickTiles.click(ctx, tile)) {
                lastTileToggleAt = nowForTile

                awaitDown(ctx, pkg, gen, 1_200L) { vpnDown ->
                    verifyOffStepAfterTile(ctx, gen, pkg, steps, vpnDown)
                }
                return
            }
            log(ctx, "verify: 快捷磁贴点击未生效，继续下一种手段")
        }
        finishVerifyOff(ctx, pkg, gen, 0, steps)
    }

    /**
     * Runs after the post-force-stop delay. It logs whether the client was restarted and goes back
     * to finishVerifyOff with the force-stop count raised by one.
     */
    private fun finishVerifyOffForceStopped(
        ctx: Context,
        pkg: String,
        gen: Int,
        triedForceStop: Int,
        steps: List<EnginePolicy.StopStep>
    ) {
        if (!closeChainValid(ctx, pkg, gen)) return
        val down = !hasVpnTransport(ctx, refresh = true)
        if (down) {
            noteVpnDown(ctx)
            log(ctx, "verify: disconnected after force stop")

            endCloseChain(ctx, gen)
            return
        }
        val alive = isProcessAlive(ctx, pkg, null)
        log(
            ctx,
            "verify: 强停后隧道还在，" + (
                if (alive) "客户端已被系统重新拉起 -> 再停一次"
                else "进程已结束 -> 再停一次"
                )
        )

        finishVerifyOff(ctx, pkg, gen, triedForceStop + 1, steps)
    }

    /**
     * Last stage of the chain. It stops the VpnService once per off, force-stops up to
     * MAX_FORCE_STOP_ATTEMPTS times, or gives up; each path ends the chain or reschedules a
     * recheck.
     */
    private fun finishVerifyOff(
        ctx: Context,
        pkg: String,
        gen: Int,
        forceStops: Int,
        steps: List<EnginePolicy.StopStep>
    ) {
        if (!closeChainValid(ctx, pkg, gen)) return
        val cfg = ConfigRepo.get(ctx)

        val down = !hasVpnTransport(ctx, refresh = true)
        if (down) {
            noteVpnDown(ctx)
            log(ctx, if (forceStops == 0) "verify: vpn is down" else "verify: disconnected after force stop")

            endCloseChain(ctx, gen)
            return
        }

        if (forceStops == 0 && !stopServiceTried && pkg.isNotEmpty()) {
            stopServiceTried = true
            if (ExternalControl.stopVpnService(ctx, pkg)) {
                log(ctx, "verify: 先停客户端 VpnService，等它自己断开")

                handler.postDelayed({ finishVerifyOffAfterStop(ctx, pkg, gen, forceStops, steps) }, STOP_SERVICE_WAIT_MS)
                return
            }
        }

        val willForceStop = EnginePolicy.StopStep.FORCE_STOP in steps &&
            cfg.forceStopVpn && pkg.isNotEmpty()
        if (willForceStop) {
            if (forceStops >= MAX_FORCE_STOP_ATTEMPTS) {
                log(ctx, "verify: still up after $forceStops force stops, giving up")
                RuntimeDiagnostics.publishFailure(ctx, "stop", pkg, forceStops)
                endCloseChain(ctx, gen)
                return
            }

            // Clears any always-on value still pointing at the client before killing it, so the
            // system does not start it again.
            VpnSwitcher.clearIfPointsTo(ctx, pkg)

            log(ctx, "verify: vpn still up -> force stop $pkg (${forceStops + 1}/$MAX_FORCE_STOP_ATTEMPTS)")

            // If the force stop throws, the chain ends here.
            if (!forceStop(ctx, pkg)) {
                endCloseChain(ctx, gen)
                return
            }

            lastForceStopAt = SystemClock.elapsedRealtime()
            lastForceStopPkg = pkg
            Packages.forget(pkg)
            ClientStartGuard.suppress(
                pkg,
                SystemClock.elapsedRealtime(),
                CLIENT_START_GUARD_MS
            )
            val kept = "stopped-state kept (will clear before next start)"
            log(ctx, "force stopped, $kept, client starts blocked for ${CLIENT_START_GUARD_MS}ms")
            handler.postDelayed(
                { finishVerifyOffForceStopped(ctx, pkg, gen, forceStops, steps) },
                forceStops * 400L + FORCE_STOP_RECHECK_MS
            )
            return
        }

        // Used when the step list left out force stop. The recursive call passes a list with only
        // FORCE_STOP, so the branch above is taken and this cannot recurse again.
        if (cfg.keepClientAlive && cfg.forceStopVpn && pkg.isNotEmpty() && chainForceStopAllowed) {

            log(ctx, "verify: 温和手段没关掉，改为强制停止（稍后会重新预热进程）")

            finishVerifyOff(ctx, pkg, gen, forceStops, listOf(EnginePolicy.StopStep.FORCE_STOP))
            return
        }
        log(ctx, "verify: vpn still up, no further step allowed")
        endCloseChain(ctx, gen)
    }

    /**
     * forceStopPackage is not in the public SDK, so it is found by reflection; any failure is
     * logged, published and reported as false.
     */
    private fun forceStop(ctx: Context, pkg: String): Boolean {
        return try {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager
            am.javaClass.getMethod("forceStopPackage", String::class.java)
                .invoke(am, pkg)
            true
        } catch (e: Throwable) {

            log(ctx, "force stop failed: $e")
            RuntimeDiagnostics.publishFailure(ctx, "forceStop", pkg, 0)
            false
        }
    }

    /**
     * Clears the remembered launch mode and the "connects by itself" mark, and publishes an idle
     * client-test state.
     */
    internal fun forgetClientMode(ctx: Context, pkg: String) {
        if (pkg.isEmpty()) return
        ExternalControl.forget(ctx, pkg)
        if (prewarmUnsupportedPkg == pkg) {
            prewarmUnsupportedPkg = null
        }
        RuntimeDiagnostics.publishClientTest(ctx, pkg, "", "idle", "已清除记住的启动方式")
        log(ctx, "client mode forgotten: $pkg")
    }

    /**
     * Polls every 500 ms. Seeing a tunnel records the mode as working; after 30 polls, about 15 s,
     * it publishes a timeout.
     */
    private fun pollClientTest(ctx: Context, pkg: String, mode: String, token: Int, tries: Int) {
        if (token != clientTestToken) return
        if (hasVpnTransport(ctx)) {
            ExternalControl.remember(ctx, pkg, mode)
            val message = if (mode == "activity") {
                "外部控制成功，已记住该方式"
            } else {
                "VpnService 启动成功，已记住该方式"
            }

            RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "success", message)

            log(ctx, "client test success: $pkg / $mode")

            return
        }
        if (tries >= 30) {
            val message = "15 秒内没有检测到 VPN transport"
            RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", message)
            log(ctx, "client test timeout: $pkg / $mode")

            return
        }

        handler.postDelayed({ pollClientTest(ctx, pkg, mode, token, tries + 1) }, 500L)
    }

    /**
     * Starts the VPN early when a target app begins launching, before its foreground event.
     * Repeated launches of the same package within PREWARM_DEDUPE_MS are ignored.
     */
    private fun prewarm(pkg: String) {
        val ctx = context() ?: return
        val cfg = ConfigRepo.getOrNull(ctx) ?: run {
            noteConfigMissing(ctx, pkg)
            return
        }
        if (!cfg.enabled || cfg.vpnPackage.isEmpty()) {
            return
        }
        // Launches of the VPN client or of this module's own app never trigger a start.
        if (pkg == cfg.vpnPackage || pkg == BuildConfig.APPLICATION_ID) {
            return
        }
        if (pkg !in cfg.targets || automationPaused || userOff || wifiSuppressed ||
            offAppForeground != null || screenOffActive
        ) {
            return
        }
        if (!isNetworkAllowed(cfg) || hasVpnTransport(ctx)) {
            return
        }

        val now = SystemClock.elapsedRealtime()
        if (pkg == lastPrewarmPkg && now - lastPrewarmAt < PREWARM_DEDUPE_MS) {
            return
        }

        lastPrewarmPkg = pkg
        lastPrewarmAt = now
        log(ctx, "$pkg launching -> prewarm")
        ensureVpn(ctx, cfg, pkg)
        startWatchdog()
    }

    /**
     * Checks again TASK_RECHECK_MS later whether a task removal first judged stale is real. A
     * newer recheck or the package returning to the foreground cancels it.
     */
    private fun scheduleTaskRecheck(ctx: Context, cfg: Config, pkg: String) {
        val token = ++taskRecheckToken
        handler.postDelayed({
            if (token != taskRecheckToken || lastForeground == pkg) return@postDelayed
            if (!EnginePolicy.shouldHandleTaskRemoval(
                    cfg.enabled,
                    cfg.disconnectOnTaskRemoved,
                    automationPaused,
                    offAppForeground != null,
                    wifiSuppressed,
                    pkg in cfg.targets,
                    pkg in aliveTargets
                )) return@postDelayed

            log(ctx, "$pkg -> task removed（复查确认已离开前台）")
            applyTaskRemoval(ctx, ConfigRepo.get(ctx), pkg)
        }, TASK_RECHECK_MS)
    }

    /**
     * When the chosen client itself is launching, any client start block is released before the
     * prewarm check runs.
     */
    fun onAppLaunching(packageName: String) {
        if (packageName.isEmpty()) return
        handler.post {
            if (packageName == ConfigRepo.get(context()).vpnPackage) {
                ClientStartGuard.release()
            }

            prewarm(packageName)
        }
    }

    fun onForeground(packageName: String) {
        handler.post { dispatchForeground(packageName) }
    }

    fun onProcessDied(packageName: String, detail: String? = null) {
        handler.post { dispatchProcessDied(packageName, detail) }
    }

    fun onTaskRemoved(packageName: String) {
        handler.post { dispatchTaskRemoved(packageName) }
    }

    /**
     * Checks that the requested client and mode are valid and no tunnel exists, then launches by
     * activity or service and polls for a tunnel. The token is raised before validation, so even a
     * rejected test stops an older poll.
     */
    internal fun testClient(ctx: Context, pkg: String, mode: String) {
        val token = ++clientTestToken
        val cfg = ConfigRepo.get(ctx)
        if (pkg.isEmpty()) {
            val message = "没有选择 VPN 客户端"
            RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", message)
            return
        }

        if (cfg.vpnPackage != pkg) {
            val message = "VPN 客户端已变化，请重新打开适配向导"
            RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", message)
            return
        }
        if (mode != "activity" && mode != "service") {
            val message = "未知的测试方式"
            RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", message)
            return
        }

        if (hasVpnTransport(ctx)) {
            val message = "当前已有 VPN 连接，请先断开后再测试"
            RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", message)
            return
        }

        val runningMessage = if (mode == "activity") {
            "正在请求客户端外部控制…"
        } else {
            "正在启动 VpnService…"
        }

        RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "running", runningMessage)

        ExternalControl.resetProbe(pkg)
        log(ctx, "client test start: $pkg / $mode")
        val accepted = if (mode == "activity") {
            ExternalControl.start(ctx, pkg)
        } else {
            ExternalControl.startVpnService(ctx, pkg)
        }
        if (!accepted) {
            val failure = if (mode == "activity") {
                "客户端没有可用的外部控制入口"
            } else {
                "无法启动客户端的 VpnService"
            }
            RuntimeDiagnostics.publishClientTest(ctx, pkg, mode, "failure", failure)
            log(ctx, "client test failed to start: $failure")
            return
        }

        pollClientTest(ctx, pkg, mode, token, 0)
    }

    /**
     * A null context keeps the stored one. Each call posts another boot attempt; onBoot returns
     * early once booted.
     */
    fun attach(appContext: Context?) {
        if (appContext != null) this.appContext = appContext
        handler.post {

            onBoot(0)
        }
    }

    /**
     * Forgets the target and clears the foreground markers that point to it. The session ends when
     * the policy says the remaining targets do not justify it, and an off is then scheduled
     * through OFF_FAST_MS.
     */
    private fun applyTaskRemoval(ctx: Context, cfg: Config, pkg: String) {
        val wasForeground = lastForegroundTarget == pkg
        val anotherForeground = EnginePolicy.anotherTargetInForeground(
            lastForeground,
            pkg,
            aliveTargets
        )

        aliveTargets.remove(pkg)
        if (lastForeground == pkg) lastForeground = null
        if (wasForeground) lastForegroundTarget = null

        if (EnginePolicy.shouldEndSessionOnLeave(
                wasForeground,
                aliveTargets.size,
                cfg.disconnectOnAnyDismiss,
                anotherForeground
            )) {

            aliveTargets.clear()
            log(
                ctx,
                if (wasForeground) {
                    "other targets only in background -> end session"
                } else {
                    "a background target was dismissed -> end session"
                }
            )
        }

        if (EnginePolicy.shouldScheduleOffAfterDeath(true, aliveTargets.size)) {
            scheduleOff(ctx, "$pkg task removed")
        }
    }

    /**
     * A new token invalidates any earlier delayed off, so only the latest one runs.
     */
    private fun scheduleOff(ctx: Context?, reason: String, delayMs: Long = OFF_FAST_MS) {
        if (ctx == null) return
        val token = ++offToken

        handler.postDelayed({ checkDelayedOff(token, ctx, reason) }, delayMs)
    }

    /**
     * The first reconcile runs after the short connecting interval rather than the full 5 s.
     */
    private fun startWatchdog() {
        if (watchdogRunning) return
        watchdogRunning = true
        connectingTicks = 0
        handler.postDelayed(watchdog, RECONCILE_CONNECTING_MS)
    }

    private fun stopWatchdog() {
        watchdogRunning = false
        connectingTicks = 0
        handler.removeCallbacks(watchdog)
    }

    internal fun log(ctx: Context?, msg: String) {
        XposedBridge.log("[$TAG] $msg")

        ModuleLog.append(ctx, msg)
    }

    /** Prefixes the category tag and then writes through the two-argument log above. */
    internal fun log(ctx: Context?, cat: LogCat, msg: String) {
        log(ctx, "[${cat.tag}] $msg")
    }

    /**
     * Falls back to the system context obtained through ActivityThread when attach has not
     * supplied one, and caches it for later calls.
     */
    private fun context(): Context? {
        appContext?.let { return it }
        val resolved = runCatching {
            val activityThread = Class.forName("android.app.ActivityThread")
            val current = activityThread.getMethod("currentActivityThread").invoke(null)
            activityThread.getMethod("getSystemContext").invoke(current) as? Context
        }.getOrNull()
        if (resolved != null) {
            appContext = resolved
            XposedBridge.log("[$TAG] system context resolved lazily")
        }

        return resolved
    }

    /**
     * Answers are cached for 400 ms: a query at 1000 ms serves a call at 1300 ms, but one at 1500
     * ms queries again. refresh = true always queries.
     */
    internal fun hasVpnTransport(ctx: Context, refresh: Boolean = false): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fresh = !refresh &&
            now - transportAt in 0..TRANSPORT_MEMO_MS
        if (fresh) return transportValue

        // A failed lookup is treated as a live tunnel.
        val result = runCatching {
            var found = false
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (network in cm.allNetworks) {
                val caps = cm.getNetworkCapabilities(network) ?: continue
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    found = true
                    break
                }
            }
            found
        }.getOrElse { true }
        transportAt = now
        transportValue = result

        return result
    }

    private fun heartbeatDelay(): Long {
        val idle = aliveTargets.isEmpty() && offAppForeground == null &&
            !autoSession
        return if (idle) HEARTBEAT_IDLE_MS else HEARTBEAT_ACTIVE_MS
    }

    private fun isScreenOn(ctx: Context): Boolean {
        return runCatching {
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isInteractive
        }.getOrDefault(true)
    }

    /**
     * Strips the surrounding quotes and treats an empty value or "<unknown ssid>" as no SSID, then
     * mirrors the result into Settings.Secure.
     */
    internal fun refreshSsid(ctx: Context, onWifi: Boolean): String? {
        val ssid = if (!onWifi) {
            null
        } else {
            runCatching {
                val wm = ctx.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wm?.connectionInfo?.ssid?.trim('"')
            }.getOrNull()
        }.let { raw ->
            raw?.takeIf { it.isNotEmpty() && it != "<unknown ssid>" }
        }
        currentSsid = ssid
        runCatching {
            Settings.Secure.putString(
                ctx.contentResolver,
                SSID_KEY,
                ssid.orEmpty()
            )
        }

        return ssid
    }

    private fun isNetworkAllowed(cfg: Config): Boolean {
        return EnginePolicy.isNetworkAllowed(
            lastTransport,
            cfg.allowWifi,
            cfg.allowMobile
        )
    }

    /**
     * Re-evaluates the Wi-Fi and network-type rules in a fixed order: wifi-off SSID, wifi-on SSID,
     * leaving a wifi-on network, network type, leaving a wifi-off network, and finally any active
     * target.
     */
    internal fun handleNetworkChanged() {
        val ctx = context() ?: return
        val cfg = ConfigRepo.getOrNull(ctx) ?: run {
            noteConfigMissing(ctx, "network")
            return
        }
        if (!cfg.enabled) return
        if (automationPaused) return

        // Read before the refresh below: the network that was just left.
        val leftWifiOn = currentSsid in cfg.wifiOn
        val leftWifiOff = wifiSuppressed
        val ssid = refreshSsid(ctx, lastTransport == 1)
        if (!ssid.isNullOrEmpty() && ssid in cfg.wifiOff) {
            wifiSuppressed = true
            if (VpnSwitcher.isActive(ctx.contentResolver)) {
                log(ctx, "wifi \"$ssid\" -> turn off")
                turnOff("wifi off: $ssid")
            } else {
                log(ctx, "wifi \"$ssid\" -> keep off")
            }

            stopWatchdog()
            return
        }
        wifiSuppressed = false
        if (!ssid.isNullOrEmpty() && ssid in cfg.wifiOn) {

            log(ctx, "wifi \"$ssid\" -> turn on")
            // Cancels any delayed off before enabling.
            offToken += 1
            ensureVpn(ctx, cfg, null)
            startWatchdog()
            return
        }
        if (cfg.wifiOnOnly && leftWifiOn && VpnSwitcher.isActive(ctx.contentResolver)) {
            log(ctx, "left wifi-on network -> turn off")
            turnOff("left wifi-on network")
            return
        }

        if (!isNetworkAllowed(cfg)) {
            if (VpnSwitcher.isActive(ctx.contentResolver)) {
                log(ctx, "network type disabled -> turn off")
                turnOff("network type disabled")
            }
            return
        }
        // A manual off (userOff) is not undone by leaving a wifi-off network.
        if (cfg.wifiOffResume && leftWifiOff && !userOff && offAppForeground == null) {
            log(ctx, "left wifi-off network -> turn on")
            offToken += 1
            ensureVpn(ctx, cfg, null)
            startWatchdog()
            return
        }
        if (aliveTargets.isNotEmpty() && offAppForeground == null) {
            ensureVpn(ctx, cfg, null)
            startWatchdog()
        }
    }

    /**
     * True only on Wi-Fi with a known SSID listed in cfg.wifiOn.
     */
    private fun isWifiOnActive(cfg: Config): Boolean {
        val ssid = currentSsid ?: return false
        return lastTransport == 1 && ssid in cfg.wifiOn
    }

    /**
     * Before boot the event is queued; afterwards it is handled and the runtime status is
     * republished.
     */
    private fun dispatchForeground(pkg: String) {
        if (!booted) {
            enqueue(PendingEvent.Foreground(pkg))
            return
        }
        handleForeground(pkg)
        publishRuntime(context())
    }

    private fun dispatchProcessDied(pkg: String, detail: String? = null) {
        if (!booted) {
            enqueue(PendingEvent.Died(pkg, detail))
            return
        }
        handleProcessDied(pkg, detail)
        publishRuntime(context())
    }

    private fun dispatchTaskRemoved(pkg: String) {
        if (!booted) {
            enqueue(PendingEvent.TaskRemoved(pkg))
            return
        }
        handleTaskRemoved(pkg)
        publishRuntime(context())
    }

    /**
     * With 64 events waiting, the oldest is dropped to make room, so the queue never holds more
     * than 64.
     */
    private fun enqueue(event: PendingEvent) {
        if (pendingEvents.size >= MAX_PENDING_EVENTS) {
            pendingEvents.removeFirst()
        }
        pendingEvents.addLast(event)
    }

    /**
     * Runs until the heartbeat write succeeds and the command receiver registers, retrying every 2
     * s. Setup after that runs once; queued events are replayed only after booted is true.
     */
    private fun onBoot(attempt: Int) {
        val bootCtx = context()
        // Read before beat(), because beat() overwrites this key with the current version.
        val oldVersion = bootCtx?.let {
            runCatching {
                Settings.Secure.getInt(it.contentResolver, MODULE_VERSION_KEY, 0)
            }.getOrDefault(0)
        } ?: 0

        if (bootCtx == null || !beat(bootCtx)) {
            retryBoot(attempt)
            return
        }
        // Repeated attach calls still refresh the heartbeat above before stopping here.
        if (booted) return

        if (EnginePolicy.shouldClearLogsOnBoot(oldVersion, BuildConfig.VERSION_CODE)) {
            ModuleLog.clear(bootCtx)
            if (oldVersion > 0) {
                log(
                    bootCtx,
                    "upgraded from v$oldVersion to v${BuildConfig.VERSION_CODE}, old logs cleared"
                )
            }
        }
        offAppForeground = null
        // Always-on left active from before this boot is turned off.
        cleanupStaleState(bootCtx)
        registerNetworkCallback(bootCtx)
        if (!registerRebootReceiver(bootCtx)) {
            retryBoot(attempt)
            return
        }

        booted = true
        automationPaused = readPaused(bootCtx)
        log(
            bootCtx,
            "module ready v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}) at uptime " +
                "${SystemClock.elapsedRealtime() / 1000}s, death hooks + watchdog"
        )

        startHeartbeat()
        warmupConfig(bootCtx, 0)
        replayPendingEvents()
        publishRuntime(bootCtx)
    }

    /**
     * Arms a disconnect timer only when a tunnel exists and the feature is on; a configured 0
     * minutes becomes 1 and 500 becomes 120.
     */
    internal fun onScreenOff(ctx: Context) {
        val cfg = ConfigRepo.get(ctx)
        if (cfg.enabled && cfg.disconnectOnScreenOff && cfg.vpnPackage.isNotEmpty() &&
            !automationPaused && hasVpnTransport(ctx)
        ) {
            val minutes = cfg.screenOffMinutes.coerceIn(1, SCREEN_OFF_MAX_MINUTES)
            screenOffAt = SystemClock.elapsedRealtime()
            val token = ++screenOffToken
            log(ctx, "screen off -> disconnect in ${minutes}min")
            handler.postDelayed({ checkScreenOffTimeout(token, ctx) }, minutes * 60_000L)
        }
    }

    /**
     * Raising the token cancels the pending timer; a token of 0 means no timer was ever armed.
     */
    internal fun cancelScreenOffTimer(ctx: Context) {
        if (screenOffToken != 0) {
            screenOffToken += 1
            screenOffAt = 0L
            if (!screenOffActive) {
                log(ctx, "screen on -> cancel the pending disconnect")
            }
        }
    }

    /**
     * Lifts the screen-off block only if the timeout actually disconnected, and reconnects if a
     * target or wifi-on rule still applies.
     */
    internal fun onScreenUnlocked(ctx: Context) {
        if (!screenOffActive) return
        screenOffActive = false
        val cfg = ConfigRepo.get(ctx)
        if (!cfg.enabled) return
        if (cfg.vpnPackage.isEmpty()) return
        log(ctx, "unlocked -> auto connect available again")
        if (aliveTargets.isNotEmpty() || isWifiOnActive(cfg)) {
            ensureVpn(ctx, cfg, null)
            startWatchdog()
        }
        publishRuntime(ctx)
    }

    private fun readPaused(ctx: Context): Boolean {
        runCatching {
            val value = Settings.Secure.getInt(
                ctx.contentResolver,
                "vpn_autoswitch_paused",
                0
            )
            if (value == 1) return true
        }

        return false
    }

    /**
     * The setting is written first, and memory changes only when the write succeeds. Pausing
     * cancels pending starts and offs and forgets targets. Resuming re-evaluates from the last
     * foreground app or the network, then turns off an auto session that no target or wifi-on rule
     * still justifies.
     */
    internal fun togglePause(ctx: Context) {
        val next = !automationPaused
        // putInt returns false when the write is refused without throwing.
        val written = runCatching {
            Settings.Secure.putInt(
                ctx.contentResolver,
                "vpn_autoswitch_paused",
                if (next) 1 else 0
            )
        }.getOrDefault(false)
        if (!written) {
            log(ctx, "toggle pause failed: settings write rejected")
            return
        }

        automationPaused = next
        if (next) {
            offToken += 1
            startToken += 1
            aliveTargets.clear()
            offAppForeground = null
            stopWatchdog()
            log(ctx, "automation paused by tile")
        } else {
            log(ctx, "automation resumed by tile")
            val cfg = ConfigRepo.get(ctx)
            val last = lastForeground
            if (last != null && last != cfg.vpnPackage && isProcessAlive(ctx, last, null)) {
                handleForeground(last)
            } else {
                handleNetworkChanged()
            }
            if (cfg.enabled && cfg.vpnPackage.isNotEmpty() &&
                aliveTargets.isEmpty() && autoSession &&
                (!isWifiOnActive(cfg) || !isNetworkAllowed(cfg))
            ) {
                turnOff("automation resumed without target")
            }
        }
        publishRuntime(ctx)
    }

    /**
     * Launches the client's activity at most MAX_EXTERNAL_ATTEMPTS times, EXTERNAL_COOLDOWN_MS
     * apart, and only after one reapply. A rejected launch pins the counter at the maximum so no
     * more tries happen until it is reset.
     */
    private fun tryExternalStart(ctx: Context, cfg: Config, now: Long): Boolean {
        if (cfg.vpnPackage.isEmpty() || externalAttempts >= MAX_EXTERNAL_ATTEMPTS ||
            !EnginePolicy.cooldownReady(now, lastExternalAt, EXTERNAL_COOLDOWN_MS) ||
            reapplyCount < TILE_AFTER_REAPPLY) {

            return false
        }
        if (!ExternalControl.start(ctx, cfg.vpnPackage)) {
            externalAttempts = MAX_EXTERNAL_ATTEMPTS
            return false
        }
        externalAttempts += 1
        lastExternalAt = now
        pendingExternalMode = "activity"
        log(ctx, "always-on did not connect -> external control START")

        return true
    }

    /**
     * Publishes every failure, but logs the long hint only once per streak, when it reaches
     * FAILURE_HINT_AT.
     */
    private fun noteFailure(ctx: Context, cfg: Config) {
        failureStreak += 1
        RuntimeDiagnostics.publishFailure(ctx, "enable", cfg.vpnPackage, failureStreak)
        if (!failureLogged && failureStreak >= FAILURE_HINT_AT) {
            failureLogged = true
            val pkg = cfg.vpnPackage
            log(
                ctx,
                "已连续 $failureStreak 次没能建立 VPN：" + pkg + " 不响应系统常驻 VPN，也点不了它的快捷磁贴。请在客户端里打开「自动连接」，或换用 v2rayNG / Surfboard / WireGuard"
            )
        }
    }

    /**
     * Clicks the client's quick tile at most MAX_TILE_ATTEMPTS times, TILE_COOLDOWN_MS apart. A
     * missing tile is logged once and pins the counter at the maximum.
     */
    private fun tryQuickTile(ctx: Context, cfg: Config, now: Long): Boolean {
        if (tileAttempts >= MAX_TILE_ATTEMPTS ||
            !EnginePolicy.cooldownReady(now, lastTileClickAt, TILE_COOLDOWN_MS)) {
            return false
        }
        val tile = QuickTiles.find(ctx, cfg.vpnPackage)
        if (tile == null) {
            if (tileAttempts == 0) {

                log(ctx, "${cfg.vpnPackage} has no QS tile, cannot auto start it")
            }

            tileAttempts = MAX_TILE_ATTEMPTS
            return false
        }
        lastTileClickAt = now
        tileAttempts += 1
        log(ctx, "always-on did not connect, click QS tile (attempt $tileAttempts)")

        return QuickTiles.click(ctx, tile)
    }

    private fun cleanupStaleState(ctx: Context) {
        runCatching {
            if (VpnSwitcher.isActive(ctx.contentResolver)) {
                val cfg = ConfigRepo.get(ctx)
                VpnSwitcher.disable(ctx, cfg.restoreOriginal, cfg.vpnPackage)
                log(ctx, "stale vpn state cleaned on boot")
            }
        }.onFailure {
            log(ctx, "cleanup failed: $it")
        }
    }

    /**
     * The callback runs on the handler and reacts only when the transport class changes, for
     * example from Wi-Fi (1) to mobile (2).
     */
    private fun registerNetworkCallback(ctx: Context) {
        if (networkCallback != null) return

        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager
            ?: return

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                val previous = lastTransport
                // 1 = Wi-Fi, 2 = mobile, 0 = anything else
                lastTransport = when {
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
                    else -> 0
                }

                if (lastTransport != previous) {
                    handleNetworkChanged()
                    publishRuntime(ctx)
                }
            }
        }

        runCatching { cm.registerDefaultNetworkCallback(callback, handler) }
            .onSuccess {
                networkCallback = callback
                log(ctx, "network callback registered")
            }
            .onFailure {
                log(ctx, "register network callback failed: $it")
            }
    }

    /**
     * Registers the command and screen-state receiver on the handler, requiring REBOOT_PERMISSION
     * from senders; from API 33 it is registered as exported. A failure returns false so onBoot
     * retries.
     */
    private fun registerRebootReceiver(ctx: Context): Boolean {
        if (rebootReceiverRegistered) return true

        fun filter(vararg actions: String): IntentFilter =
            IntentFilter().apply { actions.forEach(::addAction) }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                when (intent?.action) {
                    ACTION_CLEAR_LOG -> ModuleLog.clear(ctx)
                    "com.zalnevia.module.action.TOGGLE_PAUSE" -> togglePause(ctx)
                    "com.zalnevia.module.action.TEST_CLIENT" -> testClient(
                        ctx,
                        intent.getStringExtra("client_package").orEmpty(),
                        intent.getStringExtra("client_mode").orEmpty()
                    )
                    "com.zalnevia.module.action.FORGET_CLIENT" ->
                        forgetClientMode(ctx, intent.getStringExtra("client_package").orEmpty())
                    "com.zalnevia.module.action.EXTERNAL_ON" -> {
                        val cfg = ConfigRepo.get(ctx)
                        // Ignored unless the module is enabled and a client is chosen.
                        if (cfg.enabled && cfg.vpnPackage.isNotEmpty()) {
                            userOff = false
                            offAppForeground = null
                            log(ctx, "external command: turn on")
                            ensureVpn(ctx, cfg, null)
                            startWatchdog()
                            publishRuntime(ctx)
                        }
                    }
                    "com.zalnevia.module.action.EXTERNAL_OFF" -> {
                        log(ctx, "external command: turn off")
                        // Set before turnOff, so turnOff reads it as a manual off and forbids
                        // force stop for this chain.
                        userOff = true
                        turnOff("external command")
                        // turnOff clears userOff; the command is a manual off until a target is reopened.
                        userOff = true
                    }
                    Intent.ACTION_SCREEN_OFF -> onScreenOff(ctx)
                    Intent.ACTION_SCREEN_ON -> cancelScreenOffTimer(ctx)
                    Intent.ACTION_USER_PRESENT -> onScreenUnlocked(ctx)
                }
            }
        }
        return runCatching {
            val commands = filter(
                ACTION_CLEAR_LOG,
                "com.zalnevia.module.action.TOGGLE_PAUSE",
                "com.zalnevia.module.action.TEST_CLIENT",
                "com.zalnevia.module.action.FORGET_CLIENT",
                "com.zalnevia.module.action.EXTERNAL_ON",
                "com.zalnevia.module.action.EXTERNAL_OFF",
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_SCREEN_ON,
                Intent.ACTION_USER_PRESENT
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(
                    receiver,
                    commands,
                    REBOOT_PERMISSION,
                    handler,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                ctx.registerReceiver(receiver, commands, REBOOT_PERMISSION, handler)
            }

            rebootReceiverRegistered = true
            log(ctx, "reboot receiver registered")
            true
        }.getOrElse {
            log(ctx, "reboot receiver not ready yet (${it.javaClass.simpleName}), retry in 2s")

            false
        }
    }

    /**
     * Replays the queued events in arrival order; onBoot publishes the runtime status once
     * afterwards instead of once per event.
     */
    private fun replayPendingEvents() {
        while (pendingEvents.isNotEmpty()) {
            when (val event = pendingEvents.removeFirst()) {
                is PendingEvent.Foreground -> handleForeground(event.packageName)
                is PendingEvent.Died -> handleProcessDied(event.packageName, event.detail)
                is PendingEvent.TaskRemoved -> handleTaskRemoved(event.packageName)
            }
        }
    }

    sealed interface PendingEvent {
        data class Foreground(val packageName: String) : PendingEvent
        data class Died(val packageName: String, val detail: String? = null) : PendingEvent
        data class TaskRemoved(val packageName: String) : PendingEvent
    }

    /**
     * Routes a foreground app by role. An off trigger forces the VPN off; a target is added to
     * aliveTargets and enabling is attempted. The fresh-open check uses the previous
     * lastForeground, so it runs before that field is overwritten.
     */
    private fun handleForeground(pkg: String) {
        val ctx = context() ?: return
        beat(ctx)
        val cfg = ConfigRepo.getOrNull(ctx) ?: run {
            noteConfigMissing(ctx, pkg)
            return
        }
        val isFresh = EnginePolicy.isFreshOpen(lastForeground, pkg, cfg.vpnPackage)
        lastForeground = pkg
        val role = EnginePolicy.foregroundKind(pkg, cfg.targets, cfg.offTargets)

        if (!cfg.enabled || cfg.vpnPackage.isEmpty()) {
            offAppForeground = null
            startToken += 1
            if (VpnSwitcher.isActive(ctx.contentResolver)) {
                aliveTargets.clear()
                turnOff("module disabled")
            }
            return
        }
        if (automationPaused) return

        when (role) {
            EnginePolicy.ForegroundKind.OFF_TARGET -> {
                val alreadyOff = offAppForeground == pkg
                offAppForeground = pkg
                offToken += 1
                startToken += 1
                if (!alreadyOff) {
                    log(ctx, "$pkg -> foreground (off trigger)")
                }

                val active = VpnSwitcher.isActive(ctx.contentResolver) ||
                    hasVpnTransport(ctx)
                if (active) {
                    turnOff("opened $pkg")
                } else {
                    stopWatchdog()
                    if (!alreadyOff) {
                        log(ctx, "vpn already off, keep off while $pkg is open")
                    }
                }
            }
            EnginePolicy.ForegroundKind.TARGET -> {
                if (wifiSuppressed) {
                    log(ctx, "$pkg -> foreground, but wifi rule keeps vpn off")
                    return
                }
                if (offAppForeground != null) {
                    offAppForeground = null

                    log(ctx, "back to $pkg, auto enable resumed")
                }

                offToken += 1
                aliveTargets.add(pkg)
                lastForegroundTarget = pkg
                lastForegroundSeenAt = SystemClock.elapsedRealtime()
                // After a manual off, only a fresh open of a target resumes automation; a plain
                // return to the foreground does nothing.
                if (userOff) {
                    if (EnginePolicy.shouldResumeAfterUserOff(isFresh)) {
                        userOff = false
                        flapRetries = 0
                        log(ctx, "$pkg reopened -> auto enable resumed")

                    } else return
                }
                // Without this, ensureVpn would read the missing tunnel as a drop from the
                // previous session.
                if (isFresh) wasConnected = false

                logForeground(ctx, pkg, isFresh)
                if (!isNetworkAllowed(cfg)) {
                    log(ctx, "network type disabled, skip enabling")
                } else {
                    ensureVpn(ctx, cfg, pkg)
                }

                startWatchdog()
            }
            else -> Unit
        }
    }

    /**
     * Logs a target's foreground only when it is a fresh open or no tunnel exists, and at most
     * once per package every 30 s.
     */
    private fun logForeground(ctx: Context, pkg: String, isFresh: Boolean) {
        val now = SystemClock.elapsedRealtime()
        val deduped = pkg == lastLoggedForegroundPkg &&
            now - lastForegroundLogAt < FOREGROUND_LOG_MS
        if (deduped) return

        if (isFresh || !hasVpnTransport(ctx)) {
            lastLoggedForegroundPkg = pkg
            lastForegroundLogAt = now
            log(ctx, "$pkg -> foreground")
        }
    }

    /**
     * Removes a dead target and may end the session, scheduling an off after OFF_SLOW_MS. A death
     * reported within DEATH_STALE_WINDOW_MS of the same target returning to the foreground can be
     * judged stale and ignored.
     */
    private fun handleProcessDied(pkg: String, detail: String? = null) {
        if (automationPaused) return
        if (pkg == offAppForeground) {
            offAppForeground = null

            log(context(), "$pkg (off trigger) exited")
        }

        val ctx = context()
        val now = SystemClock.elapsedRealtime()
        if (EnginePolicy.isStaleProcessDeath(
                pkg,
                lastForegroundTarget,
                lastForegroundSeenAt,
                now,
                DEATH_STALE_WINDOW_MS
            )) {
            val appeared = now - lastForegroundSeenAt
            val sinceMs = if (appeared < 0) 0L else appeared
            val suffix = if (detail != null) " / $detail" else ""
            log(ctx, "$pkg -> process died ignored（${sinceMs}ms 前刚回到前台，判定为残留记录$suffix）")

            return
        }

        val wasForeground = lastForegroundTarget == pkg
        val anotherForeground = EnginePolicy.anotherTargetInForeground(
            lastForeground,
            pkg,
            aliveTargets
        )
        if (aliveTargets.remove(pkg)) {
            log(ctx, "$pkg -> process died${detail?.let { " ($it)" }.orEmpty()}")

            if (lastForeground == pkg) lastForeground = null
            if (wasForeground) lastForegroundTarget = null
            val disconnectOnAnyDismiss = ctx?.let {
                ConfigRepo.get(it).disconnectOnAnyDismiss
            } ?: false
            if (EnginePolicy.shouldEndSessionOnLeave(
                    wasForeground,
                    aliveTargets.size,
                    disconnectOnAnyDismiss,
                    anotherForeground
                )) {

                aliveTargets.clear()
                log(
                    ctx,
                    if (wasForeground) {
                        "other targets only in background -> end session"
                    } else {
                        "a background target left -> end session"
                    }
                )
            }

            if (EnginePolicy.shouldScheduleOffAfterDeath(true, aliveTargets.size)) {
                scheduleOff(ctx, "$pkg died", OFF_SLOW_MS)
            }
        }
    }

    /**
     * Inside the 3 s throttle it reports success without writing. A failed write returns false,
     * which makes onBoot retry.
     */
    private fun beat(ctx: Context): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastBeatAt < BEAT_MIN_INTERVAL_MS) return true

        lastBeatAt = now
        return runCatching {
            Settings.Secure.putLong(
                ctx.contentResolver,
                HEARTBEAT_KEY,
                System.currentTimeMillis()
            )
            if (versionTicks == 0) {
                Settings.Secure.putInt(
                    ctx.contentResolver,
                    MODULE_VERSION_KEY,
                    BuildConfig.VERSION_CODE
                )
            }
            versionTicks = (versionTicks + 1) % VERSION_REWRITE_TICKS
            true
        }.getOrElse {
            XposedBridge.log("[$TAG] heartbeat failed (AMS not ready?): $it")
            false
        }
    }

    /**
     * Logs at most once every 30 s, so repeated events without a config do not flood the log.
     */
    private fun noteConfigMissing(ctx: Context?, source: String) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastConfigMissingAt < CONFIG_MISSING_LOG_MS) return

        lastConfigMissingAt = now
        log(ctx, "config unavailable, $source ignored (start the module app once)")
    }

    /**
     * The removal is applied only when the policy allows it. If the package is still the
     * foreground app, it is treated as a leftover record and rechecked later.
     */
    private fun handleTaskRemoved(pkg: String) {
        val ctx = context() ?: return
        val cfg = ConfigRepo.get(ctx)
        if (!EnginePolicy.shouldHandleTaskRemoval(
                cfg.enabled,
                cfg.disconnectOnTaskRemoved,
                automationPaused,
                offAppForeground != null,
                wifiSuppressed,
                pkg in cfg.targets,
                pkg in aliveTargets
            )) return

        if (EnginePolicy.isStaleTaskRemoval(pkg, lastForeground)) {
            log(ctx, "$pkg -> task removed ignored（仍是前台应用，判定为残留任务记录）")

            scheduleTaskRecheck(ctx, cfg, pkg)
            return
        }

        log(ctx, "$pkg -> task removed")
        applyTaskRemoval(ctx, cfg, pkg)
    }

    /**
     * Nudges the module app process on rounds 0 and 3 and polls for the config every 2 s. It logs
     * how long the config took, or gives up after round 8 (16 s).
     */
    private fun warmupConfig(ctx: Context, round: Int) {
        if (round == 0 || round == 3) {
            kickAppProcess(ctx)
        }
        val loaded = ConfigRepo.getOrNull(ctx) != null
        if (loaded) {
            val waitedSeconds = round * 2
            if (round > 0) {
                log(ctx, "config ready after ${waitedSeconds}s (source=${ConfigRepo.lastSource()})")
            } else if (ConfigRepo.lastSource() != "provider") {

                log(ctx, "config from ${ConfigRepo.lastSource()} cache, app process not up yet")
            }
            return
        }
        if (round == 0) {
            log(ctx, "config not ready yet, waiting for the app process")
        }

        if (round < CONFIG_WARMUP_ATTEMPTS) {
            handler.postDelayed(
                { warmupConfig(ctx, round + 1) },
                CONFIG_WARMUP_INTERVAL_MS
            )
        } else {
            log(ctx, "config unavailable after ${round * 2}s: the module app was never started, automation stays idle")

        }
    }

    /**
     * Clears the module app's stopped state and starts its sync service; a null result or an
     * exception is only logged.
     */
    private fun kickAppProcess(ctx: Context) {
        runCatching {
            Packages.unstop(BuildConfig.APPLICATION_ID)
            val component = ComponentName(
                BuildConfig.APPLICATION_ID,
                ConfigSyncService::class.java.name
            )
            val intent = Intent().setComponent(component)
            if (ctx.startService(intent) != null) {

                log(ctx, "config: module app process requested")
            } else {

                log(ctx, "config: 模块 App 的同步服务没找到，继续等 provider")

            }
        }.onFailure {

            log(ctx, "config: 拉不起模块 App 进程（$it），继续等 provider")

        }
    }

    /**
     * Up to 90 retries 2 s apart, about three minutes, before boot is abandoned.
     */
    private fun retryBoot(attempt: Int) {
        if (attempt < 90) {
            handler.postDelayed(
                { onBoot(attempt + 1) },
                2_000L
            )
        } else {
            XposedBridge.log("[$TAG] boot init gave up after $attempt attempts")
        }
    }

    private fun startHeartbeat() {
        if (heartbeatStarted) return
        heartbeatStarted = true
        handler.removeCallbacks(heartbeat)
        handler.post(heartbeat)

    }

    /**
     * Shows the pending "VPN off" toast once, and publishes how long the disconnect took once per
     * turnOff.
     */
    private fun noteVpnDown(ctx: Context) {
        if (offToastPending) {
            offToastPending = false
            toast(ctx, "VPN 已关闭", ConfigRepo.get(ctx).toastEnabled)
        }
        if (offStartedAt == 0L) {
            return
        }

        val elapsed = SystemClock.elapsedRealtime() - offStartedAt
        offStartedAt = 0L
        RuntimeDiagnostics.publishTiming(ctx, "off", elapsed)
    }

    /**
     * Posts to the main looper so the toast is shown on the UI thread.
     */
    private fun toast(ctx: Context, msg: String, allowed: Boolean) {
        if (!allowed) return
        try {
            Handler(Looper.getMainLooper()).post { showToast(ctx, msg) }
        } catch (e: Throwable) {
            XposedBridge.log("[$TAG] toast post failed: $e")
        }
    }

    /**
     * A step is valid only for the current generation, the configured client, and while
     * canTouchVpn allows closing.
     */
    internal fun closeChainValid(ctx: Context, pkg: String, gen: Int): Boolean {
        val cfg = ConfigRepo.get(ctx)
        return EnginePolicy.isCloseChainValid(
            gen,
            offGeneration,
            pkg,
            cfg.vpnPackage,
            canTouchVpn(ctx)
        )
    }

    /**
     * Matches the package or its ":" sub-processes; an unavailable process list counts as not
     * alive.
     */
    private fun isProcessAlive(
        ctx: Context,
        pkg: String,
        processesCache: List<RunningAppProcessInfo>? = null
    ): Boolean {
        val processes = processesCache ?: runningProcesses(ctx) ?: return false
        return processes.any { it.processName == pkg || it.processName.startsWith("$pkg:") }
    }

    /**
     * Captured by turnOff and started by endCloseChain only when its generation still matches the
     * chain that ended.
     */
    data class GuardRequest(
        val vpnPackage: String,
        val generation: Int,
        val tookOwnership: Boolean,
        val wasActive: Boolean,
        val wasUserOff: Boolean
    )

    /**
     * notBefore is on the elapsedRealtime clock; maybePrewarm waits until it passes.
     */
    data class PrewarmRequest(
        val vpnPackage: String,
        val notBefore: Long
    )
}
