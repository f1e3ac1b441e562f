/*
 * Finds which known LSPosed manager package to open: resolve probes each package for a launch
 * intent and for installation, and pick chooses by list order, preferring launchable packages.
 */
package com.zalnevia.module.ui

import android.content.Context
import android.content.pm.PackageManager

/** LSPosed 管理器的探测。 */
object LspManager {
    /**
     * 已知 LSP 管理器包名，按优先级排序。
     */
    val KNOWN = listOf(
        "org.lsposed.manager",        // LSPosed
        "org.matrix.vector.manager",  // Vector
    )

    // 包未安装 → PackageManager 抛 NameNotFoundException
    private fun isInstalled(manager: PackageManager, pkg: String): Boolean =
        runCatching { manager.getPackageInfo(pkg, 0) }.isSuccess

    /**
     * 有启动器的第一个；没有就退到第一个已装包。全没装返回 null。
     */
    fun pick(hasLauncher: Set<String>, installed: Set<String>): String? =
        KNOWN.firstOrNull { it in hasLauncher } ?: KNOWN.firstOrNull { it in installed }

    /** 可启动的包有启动器 intent。 */
    fun resolve(context: Context): String? {
        val pm = context.packageManager
        // If both are installed but only the second has a launcher, the second wins despite its
        // lower priority.
        return pick(
            hasLauncher = KNOWN.filterTo(mutableSetOf()) { pm.getLaunchIntentForPackage(it) != null },
            installed = KNOWN.filterTo(mutableSetOf()) { isInstalled(pm, it) },
        )
    }

}
