package com.zalnevia.module.ui

object VpnClientPresets {
    val ALL: List<VpnClientPreset> = listOf(
        VpnClientPreset("Clash Meta for Android", "com.github.metacubex.clash.meta"),
        VpnClientPreset("Clash for Android", "com.github.kr328.clash"),
        VpnClientPreset("v2rayNG", "com.v2ray.ang"),
        VpnClientPreset("NekoBox", "moe.nb4a"),
        VpnClientPreset("Hiddify", "app.hiddify.com"),
        VpnClientPreset("sing-box", "io.nekohasekai.sfa"),
        VpnClientPreset("Surfboard", "com.getsurfboard"),
        VpnClientPreset("Kitsunebi", "io.nekohasekai.kitsunebi"),
    )

    // Presets whose package is among [packages], in list order.
    fun installed(packages: Collection<String>): List<VpnClientPreset> {
        // Building a set first makes each membership test constant time instead of a scan of the
        // input collection.
        val packageSet = packages.toSet()
        // Filtering ALL keeps the fixed preset order and drops duplicates, whatever the order of
        // packages.
        return ALL.filter { it.packageName in packageSet }
    }

    // `.name` of the preset whose package is [packageName], else null.
    fun nameOf(packageName: String): String? = ALL.firstOrNull { it.packageName == packageName }?.name
}
