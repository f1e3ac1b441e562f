/*
 * Narrows diagnostics log lines for the log panel. The three-argument select first applies the
 * abnormal-keyword filter through the two-argument select. It then keeps only the lines containing
 * the tab's bracketed category tag, and ALL skips that second step.
 */
package com.zalnevia.module.ui

import com.zalnevia.module.system.LogCat

/**
 * 排障日志“只看异常”的行筛选。
 */
object LogFilter {
    /**
     * Keywords match as substrings, so "error" also catches "errors" and "timeout" catches any
     * line containing it.
     */
    private val KEYWORDS: List<String> = listOf(
        "失败", "无法", "拒绝", "超时", "异常",
        "没关掉",
        "未接管",
        "failed", "error", "force stop", "force stopped",
        "guard:", "re-off", "skipped",
        "cancelled", "canceled", "dropped", "retry",
        "not in takeover", "no tunnel", "timeout",
    )

    /** 大小写不敏感地匹配异常关键词。 */
    fun isAbnormal(line: String): Boolean = KEYWORDS.any { line.contains(it, ignoreCase = true) }

    /** 仅在“只看异常”开启时收窄行，关闭时原样返回。 */
    fun select(lines: List<String>, abnormalOnly: Boolean): List<String> =
        if (abnormalOnly) lines.filter(::isAbnormal) else lines

    /** 日志面板的分类页签：ALL 不筛，其余只留带该 [LogCat] 标签（`[tag]`）的行。 */
    enum class Tab(val label: String, val cat: LogCat?) {
        ALL("全部", null),
        START("开启", LogCat.START),
        STOP("关闭", LogCat.STOP),
        NET("网络", LogCat.NET),
        BOOT("启动", LogCat.BOOT),
        DIAG("诊断", LogCat.DIAG),
    }

    /** 先按“只看异常”收窄，再按页签分类。 */
    fun select(lines: List<String>, abnormalOnly: Boolean, tab: Tab): List<String> {
        // ALL has a null cat, so the elvis returns the abnormal-only result without tag filtering.
        val tag = tab.cat?.let { "[${it.tag}]" } ?: return select(lines, abnormalOnly)
        // The tag may appear anywhere in the line, not only at its start.
        return select(lines, abnormalOnly).filter { it.contains(tag) }
    }
}
