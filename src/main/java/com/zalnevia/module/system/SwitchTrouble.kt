package com.zalnevia.module.system

/**
 * 规则切换失败的记录：规则 [ruleId]、失败次数 [fails]、最近一次时间 [lastAt]、
 * 封禁截止时间 [blockedUntil]。
 */
data class SwitchTrouble(
    val ruleId: String? = null,
    val fails: Int = 0,
    val lastAt: Long = 0L,
    val blockedUntil: Long = 0L,
)
