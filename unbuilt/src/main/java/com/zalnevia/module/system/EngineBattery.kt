/*
 * Tracks a low-battery state on Engine. refreshBattery reads the sticky battery broadcast into
 * batteryLevel, batteryCharging and batteryLow, and reports whether batteryLow flipped.
 * reactToBatteryChange acts only on such a flip: it logs it, turns the tunnel off when the battery
 * became low, and publishes runtime state either way.
 */
package com.zalnevia.module.system

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import com.zalnevia.module.Config

internal fun Engine.isBatteryLowActive(cfg: Config): Boolean =
    cfg.batteryLowEnabled && batteryLow

internal fun Engine.refreshBattery(ctx: Context, cfg: Config): Boolean {
    val before = batteryLow
    // With the feature off, batteryLow is forced false, so returning before is the same as
    // reporting whether it changed.
    if (!cfg.batteryLowEnabled) {
        batteryLow = false
        batteryLevel = -1
        batteryCharging = false
        return before
    }

    // A null receiver just returns the sticky intent. If the call throws, the null intent falls
    // back to level -1 and unplugged.
    val intent = runCatching {
        ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }.getOrNull()
    val percent = BatteryPolicy.percent(
        intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1,
        intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100,
    )
    val charging = BatteryPolicy.isCharging(
        intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0,
        intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1,
        BatteryManager.BATTERY_STATUS_CHARGING,
        BatteryManager.BATTERY_STATUS_FULL,
    )
    batteryLevel = percent
    batteryCharging = charging
    // An unknown level while unplugged keeps the previous state instead of flipping on missing
    // data.
    batteryLow = if (percent < 0 && !charging) {
        before
    } else {
        BatteryPolicy.isLow(true, percent, charging, cfg.batteryLowThreshold, before)
    }
    return batteryLow != before
}

internal fun Engine.onBatteryBroadcast(ctx: Context) {
    val cfg = ConfigRepo.getOrNull(ctx) ?: return
    if (!cfg.batteryLowEnabled) return
    reactToBatteryChange(ctx, refreshBattery(ctx, cfg))
}

internal fun Engine.reactToBatteryChange(ctx: Context, changed: Boolean) {
    if (!changed) return
    log(
        ctx,
        LogCat.NET,
        "battery $batteryLevel% ${if (batteryCharging) "charging" else "unplugged"} -> ${if (batteryLow) "low power, turn off" else "recovered"}",
    )
    if (batteryLow) {
        offToken++
        turnOff("low battery ${batteryLevel}%")
    }
    publishRuntime(ctx)
}
