/*
 * Captures the first intent whose action begins with the probe package prefix and stores it as
 * JSON in a secure setting. It then clears the probe package, so later intents are ignored.
 */
package com.zalnevia.module.system

import android.content.Context
import android.content.Intent
import android.provider.Settings

object LaunchProbeRecorder {

    /** 记录 action 以探测包名为前缀的 intent；非目标则无副作用。 */
    fun note(ctx: Context, intent: Intent) {
        val pkg = Engine.probePackage
        if (pkg.isEmpty()) return
        val action = intent.action ?: return
        if (!action.startsWith("$pkg.")) return
        val comp = intent.component?.flattenToString().orEmpty()
        val record = LaunchProbeRecord(pkg, action, comp, System.currentTimeMillis())
        try {
            // Write failures are swallowed, yet the probe is still cleared afterwards, so a failed
            // write is not retried.
            Settings.Secure.putString(ctx.contentResolver, "vpn_autoswitch_probe_result", record.toJson())
        } catch (_: Throwable) {}
        Engine.probePackage = ""
        log(Engine, ctx, LogCat.DIAG, "probe captured: $action")
    }
}
