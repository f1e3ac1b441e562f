/*
 * Holds a fixed table of known VPN client packages and resolves a package name to its recipe.
 * Lookup tries an exact match, then a dotted-prefix match, and both labelOf and pinConflicts go
 * through that same lookup. The two Clash entries and FlClash prefer activity mode, and the rest
 * use service mode.
 */
package com.zalnevia.module.system

object ClientRecipes {
    const val MODE_ACTIVITY = "activity"
    const val MODE_SERVICE = "service"

    /**
     * List order matters only for the prefix fallback, where the first entry whose package plus a
     * dot begins the given name wins.
     */
    val ALL: List<ClientRecipe> = listOf(
        ClientRecipe(
            "com.github.metacubex.clash.meta", "Clash Meta for Android", MODE_ACTIVITY,
            "导出了 action.START_CLASH，发这个入口等价于用户点连接，比启服务可靠",
        ),
        ClientRecipe(
            "com.github.kr328.clash", "Clash for Android", MODE_ACTIVITY,
            "导出了 action.START_CLASH，发这个入口等价于用户点连接",
        ),
        ClientRecipe(
            "com.follow.clash", "FlClash", MODE_ACTIVITY,
            "导出的是 action.START（没有 _CLASH 后缀），发这个入口等价于点连接",
            startSuffixes = listOf("action.START"),
            stopSuffixes = listOf("action.STOP"),
        ),
        ClientRecipe(
            "com.v2ray.ang", "v2rayNG", MODE_SERVICE,
            "没有外部控制入口，只能启动它的 VpnService",
        ),
        ClientRecipe(
            "moe.nb4a", "NekoBox", MODE_SERVICE,
            "没有可用的外部控制入口，按 VpnService 启动",
        ),
        ClientRecipe(
            "app.hiddify.com", "Hiddify", MODE_SERVICE,
            "没有可用的外部控制入口，按 VpnService 启动",
        ),
        ClientRecipe(
            "io.nekohasekai.sfa", "sing-box", MODE_SERVICE,
            "没有可用的外部控制入口，按 VpnService 启动",
        ),
        ClientRecipe(
            "com.getsurfboard", "Surfboard", MODE_SERVICE,
            "没有可用的外部控制入口，按 VpnService 启动",
        ),
        ClientRecipe(
            "io.nekohasekai.kitsunebi", "Kitsunebi", MODE_SERVICE,
            "没有可用的外部控制入口，按 VpnService 启动",
        ),
    )

    fun of(pkg: String): ClientRecipe? {
        if (pkg.isEmpty()) return null
        ALL.firstOrNull { it.packageName == pkg }?.let { return it }
        // Fall back to a known recipe whose package is a prefix (e.g. build variants), keeping the given package name
        return ALL.firstOrNull { pkg.startsWith("${it.packageName}.") }?.copy(packageName = pkg)
    }

    /**
     * When no recipe matches, the raw package name is returned, so an unknown package is shown
     * under its own name.
     */
    fun labelOf(pkg: String): String = of(pkg)?.label ?: pkg

    /**
     * True only when service mode is requested for a package whose recipe prefers activity mode,
     * so ("com.follow.clash", "service") is true, and unknown packages never conflict.
     */
    fun pinConflicts(pkg: String, mode: String): Boolean =
        mode == MODE_SERVICE && of(pkg)?.preferredMode == MODE_ACTIVITY
}
