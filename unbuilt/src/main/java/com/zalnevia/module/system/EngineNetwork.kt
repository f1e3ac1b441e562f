/*
 * Keeps the Engine's view of the active network current and reacts when it changes. A
 * default-network callback and on-demand probes turn the network's capabilities into a transport
 * code plus SSID and BSSID fields on the Engine, then post handleNetworkChanged on the Engine's
 * handler. handleNetworkChanged reads the config and works through an ordered chain of decisions,
 * and each branch ends the pass. The flags wasOnWifiRule and wasOnWifiOffRule keep the previous
 * pass's state, which lets the next call detect leaving a network. SSID changes are also written
 * to secure settings.
 */
package com.zalnevia.module.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.provider.Settings
import com.zalnevia.module.Config

/**
 * Probes closer together than this reuse the cached lastTransport instead of querying the
 * connectivity service again.
 */
private const val PROBE_MIN_INTERVAL_MS = 500L

private const val UNKNOWN_SSID = "<unknown ssid>"

/**
 * With no targets it falls back to the global check with no per-package mode. Otherwise it is true
 * when at least one target may run on lastTransport, given cfg.networkOverride and the wifi and
 * mobile switches.
 */
internal fun Engine.anyTargetAllowedOnNetwork(
    cfg: Config,
    targets: Set<String> = aliveTargets
): Boolean {
    if (targets.isEmpty()) return isNetworkAllowed(cfg)
    return EnginePolicy.anyTargetAllowed(
        lastTransport,
        targets,
        cfg.networkOverride,
        cfg.allowWifi,
        cfg.allowMobile
    )
}

/**
 * The order of the branches decides priority: a wifi-off match comes first, then leaving a wifi-on
 * network, then a wifi-on match, then the network-type block, then the resume after leaving a
 * wifi-off network, and the plain switch comes last. The probe runs first, so transport and SSID
 * stay fresh even when no config exists.
 */
internal fun Engine.handleNetworkChanged() {
    val ctx = context() ?: return
    probeNetwork(ctx)
    val cfg = ConfigRepo.getOrNull(ctx)
    if (cfg == null) {
        noteConfigMissing(ctx, "network")
        return
    }
    // Disabled or paused automation returns here, so the probed state stays current but no action
    // is taken and the wifi flags keep their old values.
    if (!cfg.enabled || automationPaused) return
    val wifiSuppressed = refreshWifiSuppression(ctx, cfg)
    if (wifiSuppressed != null) {
        if (isVpnOn(ctx)) {
            log(ctx, LogCat.NET, "wifi \"${wifiSuppressed}\" -> turn off")
            turnOff("wifi off: ${ssidForLog(ctx, wifiSuppressed)}")
        } else {
            log(ctx, LogCat.NET, "wifi \"${ssidForLog(ctx, wifiSuppressed)}\" -> keep off")
        }
        // While suppressed, the watchdog stops and wasOnWifiOffRule is set, so a later pass on
        // another network knows a wifi-off network was just left.
        stopWatchdog()
        wasOnWifiRule = false
        wasOnWifiOffRule = true
        return
    }
    // This is computed before wasOnWifiOffRule is cleared below, because it needs the previous
    // pass's value. It is acted on only after the wifi-on and network-type checks.
    val command = EnginePolicy.shouldStartAfterLeavingWifiOff(
        wifiOffResume = cfg.wifiOffResume && cfg.wifiOff.isNotEmpty(),
        wasOnWifiOffRule = wasOnWifiOffRule,
        effectsSuppressed = false,
        vpnOn = isVpnOn(ctx),
        hasOffForeground = offAppForeground != null,
        userOff = userOff
    )
    wasOnWifiOffRule = false

    // Transport 1 is wifi.
    val onWifiOn = lastTransport == 1 &&
        WifiRule.matchesAny(cfg.wifiOn, currentSsid, currentBssid)
    // This also reads wasOnWifiRule before the next line overwrites it with this pass's result.
    val turnOffOnLeave = EnginePolicy.shouldDropAfterLeavingWifiOn(
        wifiOnOnly = cfg.wifiOnOnly && cfg.wifiOn.isNotEmpty(),
        wasOnWifiRule = wasOnWifiRule,
        onWifiOn = onWifiOn,
        autoVpnOn = isVpnOn(ctx),
        autoSession = autoSession,
        hasOffForeground = offAppForeground != null,
        userOff = userOff
    )
    wasOnWifiRule = onWifiOn
    if (turnOffOnLeave) {
        log(ctx, LogCat.NET, "left wifi-on network -> turn off")
        turnOff("left wifi-on network")
        return
    }

    val ssid = currentSsid
    val probe = ruleProbe()
    // When a rule group hits, its client config and matched targets replace the global config and
    // aliveTargets for every check below.
    val match = cfg.hitGroup(probe)
    val effective = if (match == null) cfg else cfg.forClient(match.rule.vpnPackage, match.rule.id)
    val scoped = if (match == null) aliveTargets else match.matched.toSet()
    if (WifiRule.matchesAny(effective.wifiOn, ssid, currentBssid)) {
        log(ctx, LogCat.NET, "wifi \"${ssidForLog(ctx, ssid)}\" -> turn on" + if (match == null) "" else " · " + groupTag(match.rule))
        offToken++
        val rule = match?.rule ?: cfg.defaultRule()
        val switchResult = maybeSwitch(ctx, rule, isVpnOn(ctx), cfg)
        // DEFERRED only logs. NONE means no switch happened, so the effective client is ensured
        // running. Any other result needs nothing more here.
        when (switchResult) {
            SwitchDecision.DEFERRED ->
                log(ctx, LogCat.NET, "switch to ${effective.vpnPackage} postponed by cooldown")
            SwitchDecision.NONE ->
                ensureVpn(ctx, effective, rule = match?.rule)
            else -> Unit
        }
        startWatchdog()
        return
    }
    // This runs only after the wifi-on match, so a wifi-on network turns the VPN on even when its
    // transport type is otherwise disabled.
    val networkAllowed = anyTargetAllowedOnNetwork(effective, scoped)
    if (!networkAllowed) {
        if (isVpnOn(ctx)) {
            log(ctx, LogCat.NET, "network type disabled -> turn off")
            turnOff("network type disabled")
        }
        return
    }

    if (command) {
        log(ctx, LogCat.NET, "left wifi-off network -> turn on")
        offToken++
        ensureVpn(ctx, effective, rule = match?.rule)
        startWatchdog()
        return
    }

    // The plain switch is skipped when no targets are in scope or offAppForeground is set.
    if (scoped.isNotEmpty() && offAppForeground == null) {
        val rule = match?.rule ?: cfg.defaultRule()
        when (maybeSwitch(ctx, rule, isVpnOn(ctx), cfg)) {
            SwitchDecision.DEFERRED -> log(ctx, LogCat.NET, "switch to ${effective.vpnPackage} postponed by cooldown")
            SwitchDecision.NONE -> ensureVpn(ctx, effective, rule = match?.rule)
            else -> Unit
        }
        startWatchdog()
    }
}

/**
 * Without pkg, an empty mode string is passed, so no per-package network mode is looked up.
 */
internal fun Engine.isNetworkAllowed(cfg: Config, pkg: String? = null): Boolean =
    EnginePolicy.isNetworkAllowedFor(
        lastTransport,
        pkg?.let { cfg.networkModeOf(it) } ?: "",
        cfg.allowWifi,
        cfg.allowMobile
    )

internal fun Engine.isWifiOnActive(cfg: Config): Boolean {
    // A masked SSID gives false. currentBssid is null then too, because refreshSsid reads it only
    // when an SSID was found.
    val ssid = currentSsid ?: return false
    return lastTransport == 1 && WifiRule.matchesAny(cfg.wifiOn, ssid, currentBssid)
}

internal fun Engine.probeNetwork(ctx: Context): Boolean {
    val now = SystemClock.elapsedRealtime()
    // Inside the interval it only reports whether a non-zero transport is cached and changes no
    // state. For example, probes at 1000 ms and 1300 ms leave the second one answering from cache.
    if (now - lastProbeAt < PROBE_MIN_INTERVAL_MS) return lastTransport != 0
    // The timestamp is set before the lookups, so a failed query also waits out the interval.
    lastProbeAt = now
    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val caps = runCatching { cm.getNetworkCapabilities(cm.activeNetwork) }.getOrNull() ?: return false
    val transport = transportOf(cm, caps)
    // A zero transport, such as a VPN with no real bearer found, returns false and keeps the
    // previous transport and SSID.
    if (transport == 0) return false
    this.lastTransport = transport
    this.refreshSsid(ctx, isWifi = transport == 1)
    return true
}

private fun Engine.readBssid(ctx: Context): String? {
    val bssid = runCatching { @Suppress("DEPRECATION") wifiManager(ctx)?.connectionInfo?.bssid }.getOrNull()
    // Empty or placeholder BSSIDs become null.
    return bssid?.takeIf { it.isNotEmpty() && it != "00:00:00:00:00:00" && it != UNKNOWN_SSID }
}

private fun Engine.readSsid(ctx: Context): String? {
    val wifi = wifiManager(ctx) ?: return null
    val info = runCatching { @Suppress("DEPRECATION") wifi.connectionInfo }.getOrNull()
    // The surrounding quotes are stripped before the checks.
    val raw = info?.ssid?.trim('"')
    raw?.takeIf { it.isNotEmpty() && it != UNKNOWN_SSID }?.let { return it }

    // Fall back to the saved configuration when the live SSID is masked.
    val netId = info?.networkId ?: -1
    if (netId < 0) return null
    // Any exception while reading saved networks gives null.
    return runCatching {
        @Suppress("DEPRECATION")
        val configured = wifi.configuredNetworks.orEmpty().firstOrNull { it.networkId == netId }
        configured?.SSID?.trim('"')?.takeIf { it.isNotEmpty() && it != UNKNOWN_SSID }
    }.getOrNull()
}

internal fun Engine.refreshSsid(ctx: Context, isWifi: Boolean): String? {
    val next = (if (isWifi) readSsid(ctx) else null)?.takeIf { it.isNotEmpty() && it != UNKNOWN_SSID }
    // The BSSID is read only on wifi with a known SSID. Otherwise it is cleared.
    this.currentBssid = if (isWifi && next != null) readBssid(ctx) else null
    // "off" means not on wifi, "ok" means the SSID was readable, and "masked" means on wifi but
    // the SSID is unreadable.
    val nextState = if (!isWifi) "off" else if (next != null) "ok" else "masked"
    // The state is compared as well as the SSID. Going from masked wifi (null, "masked") to mobile
    // (null, "off") counts as a change even though the SSID stays null.
    val changed = next != this.currentSsid || nextState != ssidState
    this.currentSsid = next
    this.ssidState = nextState
    // Failures writing the settings are swallowed, and the in-memory fields are already updated.
    if (changed) runCatching {
        Settings.Secure.putString(ctx.contentResolver, "vpn_autoswitch_ssid", next ?: "")
        Settings.Secure.putString(ctx.contentResolver, "vpn_autoswitch_ssid_state", nextState)
    }
    return next
}

internal fun Engine.refreshWifiSuppression(ctx: Context, cfg: Config): String? {
    val ssid = refreshSsid(ctx, isWifi = lastTransport == 1)
    // It returns the SSID only when it matches a wifi-off rule, and the wifiSuppressed flag
    // mirrors that result.
    val matched = ssid?.takeIf { WifiRule.matchesAny(cfg.wifiOff, it, currentBssid) }
    wifiSuppressed = matched != null
    return matched
}

internal fun Engine.registerNetworkCallback(ctx: Context) {
    // A second call does not register again. It re-probes, which may answer from cache, and posts
    // a fresh evaluation when a transport is known.
    if (networkCallback != null) {
        if (probeNetwork(ctx)) {
            log(ctx, LogCat.NET, "network callback alive, current ${transportLabel()} ssid=${ssidForLog(ctx, currentSsid)}")
            handler.post {
                handleNetworkChanged()
                publishRuntime(ctx)
            }
        }
        return
    }
    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
    val callback = object : ConnectivityManager.NetworkCallback() {
        // This sets lastTransport and the SSID directly, outside the probe interval. Zero
        // transports are ignored.
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            val transport = transportOf(cm, caps)
            if (transport == 0) return
            val transportChanged = transport != lastTransport
            lastTransport = transport
            val previous = currentSsid
            refreshSsid(ctx, isWifi = transport == 1)
            // The log line appears only on a transport or SSID change, but the evaluation is
            // posted on every callback.
            if (transportChanged || previous != currentSsid) log(ctx, LogCat.NET, "network -> ${transportLabel()} ssid=${ssidForLog(ctx, currentSsid)}")
            handler.post {
                handleNetworkChanged()
                publishRuntime(ctx)
            }
        }

        // lastTransport is left unchanged here. The posted handleNetworkChanged starts with
        // probeNetwork, which updates it when another network is active.
        override fun onLost(network: Network) {
            handler.post {
                handleNetworkChanged()
                publishRuntime(ctx)
            }
        }
    }
    try {
        // Callbacks arrive on handler. networkCallback is stored only after registration succeeds,
        // so a failed registration is tried again on the next call.
        cm.registerDefaultNetworkCallback(callback, handler)
        networkCallback = callback
        log(ctx, LogCat.NET, "network callback registered")
        // This probes right away so the current network is evaluated without waiting for a
        // capability change.
        if (probeNetwork(ctx)) {
            log(ctx, LogCat.NET, "network now ${transportLabel()} ssid=${ssidForLog(ctx, currentSsid)}")
            handler.post {
                handleNetworkChanged()
                publishRuntime(ctx)
            }
        }
    } catch (e: Throwable) {
        log(ctx, LogCat.NET, "register network callback failed: $e")
    }
}

/**
 * 0 and any unmapped code give "unknown".
 */
internal fun Engine.transportLabel(): String = when (lastTransport) {
    1 -> "wifi"
    2 -> "mobile"
    3 -> "other"
    else -> "unknown"
}

/**
 * Maps a network's capabilities to a transport code (1 wifi, 2 mobile, 3 other, 0 none).
 * A VPN network is resolved to the network it runs over.
 */
private fun transportOf(cm: ConnectivityManager, caps: NetworkCapabilities): Int = when {
    // The checks run in order, so a network reporting both wifi and cellular counts as wifi.
    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 3
    caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> underlyingTransport(cm)
    else -> 3
}

/** Scan non-VPN networks for a real bearer (WIFI > CELL); none found gives 0. */
private fun underlyingTransport(cm: ConnectivityManager): Int = runCatching {
    var hasCell = false
    @Suppress("DEPRECATION")
    for (net in cm.allNetworks) {
        val raw = cm.getNetworkCapabilities(net) ?: continue
        if (raw.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue
        // Wifi wins as soon as it is seen, while cellular is only remembered in case no wifi
        // appears later in the list.
        if (raw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return@runCatching 1
        if (raw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) hasCell = true
    }
    if (hasCell) 2 else 0
}.getOrDefault(0)

/**
 * An exception or a non-WifiManager service gives null, and the SSID and BSSID readers then return
 * null.
 */
private fun Engine.wifiManager(ctx: Context): WifiManager? =
    runCatching { ctx.getSystemService(Context.WIFI_SERVICE) as? WifiManager }.getOrNull()
