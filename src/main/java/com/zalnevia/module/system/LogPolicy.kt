/*
 * Log-line helpers for export windows and size caps that keep the device header line.
 */
package com.zalnevia.module.system

object LogPolicy {

    const val DEVICE_PREFIX = "device: "

    /**
     * Tests the text after the first double space, or the whole line if there is none, so "ts
     * device: x" counts.
     */
    fun isDeviceLine(line: String): Boolean = line.substringAfter("  ", line).startsWith(DEVICE_PREFIX)

    /**
     * 导出尾部窗口：保留设备头行。
     * 先按 [tail] 取尾部行；若尾部不含 `device: ` 行且源 [lines] 中存在设备头，
     * 把设备头补到窗口最前（结果最多比 [tail] 多 1 行）。
     */
    fun tailWithHeader(lines: List<String>, tail: Int): List<String> {
        if (lines.isEmpty()) return emptyList()
        val w = lines.takeLast(tail.coerceAtLeast(0))
        val header = lines.firstOrNull(::isDeviceLine) ?: return w
        if (w.isNotEmpty()) return if (w.any(::isDeviceLine)) w else listOf(header) + w
        return listOf(header) + w // 尾部为空：仅保留设备头
    }

    /** 日志行上限修剪：就地删除超出 [max] 的行，优先删 [protect] 位置上的行，
     *  其之前的行得以保留。 */
    fun trim(lines: MutableList<String>, max: Int, protect: Int = 1) {
        if (max <= 0) { lines.clear(); return }
        val p = protect.coerceIn(0, max)
        // With max 3, protect 1 and lines A B C D E, B then C are removed, leaving A D E.
        while (lines.size > max) lines.removeAt(if (p < lines.size) p else 0)
    }
}
