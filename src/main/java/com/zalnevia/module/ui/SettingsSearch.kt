package com.zalnevia.module.ui

object SettingsSearch {
    data class Section(val title: String, val keywords: List<String>)

    val sections: List<Section> = listOf(
        Section("网络条件", listOf("wifi", "wi-fi", "无线", "网络", "数据", "流量", "移动", "ssid", "热点")),
        Section("外观", listOf("深色", "浅色", "主题", "颜色", "跟随", "系统", "dark", "light", "夜间")),
        Section("界面与动画", listOf("悬浮", "导航", "底部", "动画", "切页", "滑动", "手势", "震动", "触感", "haptic")),
        Section("高级", listOf("锁定", "lockdown", "划掉", "任务", "进程", "断开", "toast", "提示", "通知", "界面", "强制", "停止", "常驻", "恢复", "always", "任意", "后台", "兼容", "分组", "折叠")),
        Section("备份与恢复", listOf("导出", "导入", "备份", "恢复", "配置", "json")),
        Section("状态诊断", listOf("诊断", "自检", "心跳", "状态", "检查", "transport", "耗时", "快慢")),
        Section("运行日志", listOf("日志", "log", "刷新", "清空", "记录", "异常", "导出", "复制")),
    )

    /**
     * Title set of sections matching [query]. Returns null for a blank query.
     */
    fun matchedTitles(query: String): Set<String>? {
        /**
         * Trimming and lowercasing first lets a query of only spaces count as blank, so the caller
         * gets null rather than every section.
         */
        val normalized = query.trim().lowercase()
        if (normalized.isEmpty()) return null
        /**
         * An empty set means no section matched, which callers can tell apart from the null
         * returned for a blank query.
         */
        return sections.filter { matches(it, normalized) }.map { it.title }.toSet()
    }

    // A section matches a blank query, or when its title or any keyword contains the query (case-insensitive).
    fun matches(section: Section, query: String): Boolean {
        // Normalised again here because matches is public and may be called with a raw query.
        val q = query.trim().lowercase()
        if (q.isEmpty()) return true
        // Lowercasing leaves the Chinese titles unchanged; it only matters for the Latin keywords
        // such as "dark" or "json".
        if (section.title.lowercase().contains(q)) return true
        return section.keywords.any { it.lowercase().contains(q) }
    }
}
