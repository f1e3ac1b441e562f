/*
 * Hides or shows the app's launcher alias by switching that component's enabled state through
 * PackageManager; isHidden reads the state back and setHidden writes it.
 */
package com.zalnevia.module

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/**
 * 桌面显隐一个 activity-alias 组件。
 *
 * 用法：
 *   - 隐藏：setHidden(ctx, true) → DISABLED，桌面不显示图标。
 *   - 再显示：setHidden(ctx, false) → 恢复 DEFAULT 状态。
 *
 * 走 DONT_KILL_APP，切换时不杀应用进程。
 */
object LauncherIcon {

    private const val ALIAS_CLASS = "com.zalnevia.module.LauncherEntry"

    private fun alias(ctx: Context): ComponentName =
        ComponentName(ctx.packageName, ALIAS_CLASS)

    fun isHidden(ctx: Context): Boolean =
        runCatching {
            val s = ctx.packageManager.getComponentEnabledSetting(alias(ctx))
            // Both disabled states count as hidden; DEFAULT or ENABLED reads as visible, and any
            // exception falls back to false.
            s == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
            s == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
        }.getOrDefault(false)

    fun setHidden(ctx: Context, hidden: Boolean): Boolean = runCatching {
        ctx.packageManager.setComponentEnabledSetting(
            alias(ctx),
            if (hidden) PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
            PackageManager.DONT_KILL_APP,
        )
        // Returns true once the call completes; a thrown exception becomes false for the caller.
        true
    }.getOrDefault(false)
}
