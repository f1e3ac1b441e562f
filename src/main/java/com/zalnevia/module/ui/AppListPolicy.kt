package com.zalnevia.module.ui

import java.text.Collator
import java.util.Locale

/**
 * 应用列表的呈现策略：[shouldShowSearch] 决定是否显示搜索框，
 * [display] 是对应的过滤／排序纯函数。
 *
 *   过滤：按 应用名 或 包名 包含匹配（不区分大小写）。
 *   排序（可选）：按 应用名（中文 Collator 排序，包名兜底）。
 */
object AppListPolicy {

    /**
     * 阈值硬编码为 5：数量 ≥5 时显示搜索框。
     */
    const val SEARCH_THRESHOLD = 5

    /**
     * @param packages 候选包名。
     * @param labelOf  包名 → 展示应用名，与包名一起不区分大小写参与匹配。
     * @param query    当前搜索词；空/仅空白 → 不过滤。
     * @param sorted   true → 按 应用名 排序；false → 保持输入顺序。
     */
    fun display(
        packages: Collection<String>,
        labelOf: (String) -> String,
        query: String = "",
        sorted: Boolean = false,
    ): List<String> {
        // "  Chat " becomes "chat", so matching ignores surrounding spaces and letter case.
        val q = query.trim().lowercase()
        val filtered = if (q.isEmpty()) packages.toList()
        else packages.filter {
            // Matches either the label or the package name, so "com.x" also finds an app whose
            // label differs.
            labelOf(it).lowercase().contains(q) || it.lowercase().contains(q)
        }
        return if (!sorted) filtered else {
            // Collator for Locale.CHINA orders Chinese labels in pinyin order, which plain string
            // comparison would not.
            val collator = Collator.getInstance(Locale.CHINA)
            filtered.sortedWith { a, b ->
                val c = collator.compare(labelOf(a), labelOf(b))
                // Equal labels are broken by package name, so the order is fixed between runs.
                if (c != 0) c else a.compareTo(b)
            }
        }
    }

    /** 数量 ≥ [SEARCH_THRESHOLD] 即显示搜索框。 */
    fun shouldShowSearch(entryCount: Int): Boolean = entryCount >= SEARCH_THRESHOLD
}
