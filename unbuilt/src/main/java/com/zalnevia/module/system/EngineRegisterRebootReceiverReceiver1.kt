/*
 * Routes screen-off, screen-on and unlock broadcasts, plus the module's own action broadcasts, to
 * Engine and ModuleLog; an intent with any other action, or none, is ignored.
 */
package com.zalnevia.module.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class EngineRegisterRebootReceiverReceiver1(private val ctx: Context) : BroadcastReceiver() {
    /**
     * Handlers get the context given at construction, not the one delivered with the broadcast,
     * and missing package or mode extras become empty strings.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_OFF -> Engine.onScreenOff(ctx)
            Intent.ACTION_SCREEN_ON -> Engine.cancelScreenOffTimer(ctx)
            Intent.ACTION_USER_PRESENT -> Engine.onScreenUnlocked(ctx)
            "com.zalnevia.module.action.TEST_CLIENT" -> Engine.testClient(
                ctx,
                intent?.getStringExtra("client_package").orEmpty(),
                intent?.getStringExtra("client_mode").orEmpty()
            )
            "com.zalnevia.module.action.FORGET_CLIENT" ->
                Engine.forgetClientMode(ctx, intent?.getStringExtra("client_package").orEmpty())
            "com.zalnevia.module.action.CLEAR_LOG" -> ModuleLog.clear(ctx)
            "com.zalnevia.module.action.TOGGLE_PAUSE" -> Engine.togglePause(ctx)
        }
    }
}
