/*
 * Converts the pinned-client list between its comma-separated string form and Entry lists, and
 * edits those lists without touching storage. Parsing drops malformed segments. Upsert keeps one
 * entry per package by moving it to the end, and format writes fields in the same order parse
 * reads them.
 */
package com.zalnevia.module.system

/**
 * 钉住的客户端列表的纯编解码。
 *
 * 行格式：pkg|mode|version|at，多条用逗号分隔。
 *  字段：pkg=客户端包名；mode ∈ {service,activity}；version、at 缺失或解析不了时记为 0。
 */
internal object PinCodec {

    /**
     * parse does not deduplicate packages, so one raw string can yield several entries for a
     * package; entryFor then picks the first.
     */
    data class Entry(val pkg: String, val mode: String, val version: Int, val at: Long)

    private const val MODE_SERVICE = "service"
    private const val MODE_ACTIVITY = "activity"

    /** 整行 → 条目列表；坏段跳过。null/blank → 空列表。 */
    fun parse(raw: String?): List<Entry> =
        raw.takeUnless { it.isNullOrBlank() }
            ?.split(',')
            ?.map { it.trim() }
            ?.mapNotNull { parseOne(it) }
            ?: emptyList()

    /** 去掉同包的旧条目，再把 [entry] 加到末尾。 */
    fun upsert(entries: List<Entry>, entry: Entry): List<Entry> =
        entries.filterNot { it.pkg == entry.pkg } + entry

    /** 删 [pkg] 的条目。 */
    fun remove(entries: List<Entry>, pkg: String): List<Entry> = entries.filterNot { it.pkg == pkg }

    /** 列表 → 同格式一行，条目用逗号隔开。 */
    fun format(entries: List<Entry>): String =
        entries.joinToString(separator = ",") { "${it.pkg}|${it.mode}|${it.version}|${it.at}" }

    /** [pkg] 的条目；没有则为 null。 */
    fun entryFor(raw: String?, pkg: String): Entry? = parse(raw).firstOrNull { it.pkg == pkg }

    /** 钉住时的 version 与 [currentVersion] 都有效且不同 → true。任一为 0 或负数时视为未过时。 */
    fun isStale(entry: Entry, currentVersion: Int): Boolean =
        entry.version > 0 && currentVersion > 0 && entry.version != currentVersion

    /**
     * At least the package and mode are required, and fields past the fourth are ignored. Example:
     * "a.b|service|12" gives version 12 and at 0, while "a.b|vpn" is dropped for its mode.
     */
    private fun parseOne(s: String): Entry? {
        val p = s.split('|')
        if (p.size < 2) return null
        val pkg = p[0].trim()
        val mode = p[1].trim()
        if (pkg.isEmpty() || (mode != MODE_SERVICE && mode != MODE_ACTIVITY)) return null
        return Entry(
            pkg = pkg,
            mode = mode,
            version = p.getOrNull(2)?.trim()?.toIntOrNull() ?: 0,
            at = p.getOrNull(3)?.trim()?.toLongOrNull() ?: 0L,
        )
    }
}
