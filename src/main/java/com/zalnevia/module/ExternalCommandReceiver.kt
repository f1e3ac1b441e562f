/*
 * Relays three external control actions into the android package after a token check: onReceive
 * filters the action, loads the configuration, compares the token extra with the stored one, then
 * rebroadcasts the same action.
 */
package com.zalnevia.module

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 对外指令入口，亮灭 / 暂停 / 恢复三个 action 全走这一个 BroadcastReceiver。
 *
 * 收到指令后先校验 intent 里带的令牌与 Config.externalToken 一致，
 * 通过后仅做一次带 pkg=android 的 sendBroadcast 转发原 action。
 */
class ExternalCommandReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val a = intent.action
        if (a != "com.zalnevia.module.action.EXTERNAL_ON" &&
            a != "com.zalnevia.module.action.EXTERNAL_OFF" &&
            a != "com.zalnevia.module.action.TOGGLE_PAUSE"
        ) return
        val cfg = Config.load(context)
        // 未生成过令牌（externalToken 为空）时，不放行任何外部指令
        if (cfg.externalToken.isEmpty()) return
        // A missing extra yields null, which never equals a non-empty token, so such an intent is
        // dropped.
        if (intent.getStringExtra("external_token") != cfg.externalToken) return
        val inner = Intent(a).setPackage("android")
        runCatching { context.sendBroadcast(inner) }
    }
}
