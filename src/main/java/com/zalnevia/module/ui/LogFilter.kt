package com.zalnevia.module.ui

/**
 * 排障日志“只看异常”的行筛选。
 */
object LogFilter {
    /**
     * Matching is by substring, so the overlapping "force stop" already covers "force stopped",
     * and "timeout" also matches "timeouts".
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
}
