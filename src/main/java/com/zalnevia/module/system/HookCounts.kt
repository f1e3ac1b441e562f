/*
 * Immutable per-hook hit counters that can be turned into a map keyed by property name.
 */
package com.zalnevia.module.system

/** UI 绑定值对象：各 hook 点的命中次数。`foreground` 为前台相关三项之和。 */
data class HookCounts(
    val startActivity: Int = 0,
    val activityResumed: Int = 0,
    val setState: Int = 0,
    val death: Int = 0,
    val taskRemoved: Int = 0,
    val notif: Int = 0,
    val blockClientStart: Int = 0,
) {
    val foreground: Int get() = startActivity + activityResumed + setState
    /**
     * These keys must match the ones hookCountsFromMap reads back, because a renamed key would
     * silently read as 0.
     */
    fun asMap(): Map<String, Int> = mapOf(
        "startActivity" to startActivity,
        "activityResumed" to activityResumed,
        "setState" to setState,
        "death" to death,
        "taskRemoved" to taskRemoved,
        "notif" to notif,
        "blockClientStart" to blockClientStart,
    )
}
