/*
 * Rebuilds HookCounts from a stats map, then grades them into a HookReport by which counters are
 * still zero or below.
 */
package com.zalnevia.module.system

/** 从统计读数构造计数视图；缺失的键按 0 计。 */
fun hookCountsFromMap(map: Map<String, Int>) = HookCounts(
    startActivity = map["startActivity"] ?: 0,
    activityResumed = map["activityResumed"] ?: 0,
    setState = map["setState"] ?: 0,
    death = map["death"] ?: 0,
    taskRemoved = map["taskRemoved"] ?: 0,
    notif = map["notif"] ?: 0,
    blockClientStart = map["blockClientStart"] ?: 0,
)


/** 健康度判定：缺关键项则 BROKEN；关键项齐但有降级项则 DEGRADED；否则 OK。
 *  counts 为 null 时一律 UNKNOWN。仅基于计数判定。 */
fun hookReport(counts: HookCounts?): HookReport {
    if (counts == null) return HookReport(HookHealth.UNKNOWN)
    val missingCritical = mutableListOf<String>()
    val degraded = mutableListOf<String>()
    val cosmetic = mutableListOf<String>()
    // One foreground hook firing is enough: counts 0, 2 and 0 sum to 2 and pass.
    if (counts.foreground <= 0) missingCritical += "前台应用检测"
    if (counts.death <= 0) missingCritical += "进程死亡回调"
    if (counts.taskRemoved <= 0) degraded += "划掉最近任务"
    if (counts.notif <= 0) cosmetic += "系统 VPN 通知隐藏"
    if (counts.blockClientStart <= 0) cosmetic += "客户端自启闸门"
    return when {
        missingCritical.isNotEmpty() -> HookReport(HookHealth.BROKEN, missingCritical, degraded, cosmetic)
        // Lower tiers stay attached so all gaps can be listed, and cosmetic gaps alone never lower
        // the health below OK.
        degraded.isNotEmpty() -> HookReport(HookHealth.DEGRADED, degraded = degraded, cosmetic = cosmetic)
        else -> HookReport(HookHealth.OK, cosmetic = cosmetic)
    }
}
