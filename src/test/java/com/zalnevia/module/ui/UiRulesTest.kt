package com.zalnevia.module.ui

import com.zalnevia.module.BuildConfig
import com.zalnevia.module.Config
import com.zalnevia.module.ui.DiagnosticsPolicy.ModuleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the ui's jobs rest on, grouped by the object that holds them. */
class UiRulesTest {
    private val labels = mapOf("com.b" to "乙", "com.a" to "甲", "com.c" to "甲", "org.chat" to "Chat")

    @Test fun appListPolicyFiltersByLabelOrPackageAndSortsByLabel() {
        assertEquals(listOf("org.chat"), AppListPolicy.display(labels.keys, labels::getValue, "  CHAT "))
        assertEquals(listOf("com.b", "com.a", "com.c"), AppListPolicy.display(labels.keys, labels::getValue, "com."))
        // 甲 (jiǎ) before 乙 (yǐ) by pinyin; equal labels fall back to the package name.
        assertEquals(listOf("org.chat", "com.a", "com.c", "com.b"), AppListPolicy.display(labels.keys, labels::getValue, "", sorted = true))
        assertFalse(AppListPolicy.shouldShowSearch(4))
        assertTrue(AppListPolicy.shouldShowSearch(5))
    }

    @Test fun undoPolicyMergesRemovalsAndNamesThem() {
        assertEquals(emptyMap<String, Boolean>(), UndoPolicy.merge(null, emptySet(), true))
        val merged = UndoPolicy.merge(mapOf("a" to true), linkedSetOf("a", "b"), false)
        assertEquals(listOf("a" to false, "b" to false), merged.toList())
        assertEquals("Chat", UndoPolicy.label(mapOf("a" to true), "Chat"))
        assertEquals("2 个应用", UndoPolicy.label(merged, "Chat"))
    }

    @Test fun diagnosticsPolicyJudgesHeartbeatVersionAndMismatch() {
        val now = 1_000_000L
        assertEquals(ModuleState.NEVER, DiagnosticsPolicy.moduleState(0L, 104, 104, now))
        assertEquals(ModuleState.STALE, DiagnosticsPolicy.moduleState(now - 90_001L, 103, 104, now))
        assertEquals(ModuleState.STALE, DiagnosticsPolicy.moduleState(now + 1L, 104, 104, now))
        assertEquals(ModuleState.OLD_CODE, DiagnosticsPolicy.moduleState(now - 90_000L, 103, 104, now))
        assertEquals(ModuleState.CURRENT, DiagnosticsPolicy.moduleState(now, 104, 104, now))
        assertNull(DiagnosticsPolicy.vpnMismatch("paused", true))
        assertTrue(DiagnosticsPolicy.vpnMismatch("wifiOff", true)!!)

        fun summary(heartbeat: Long, paused: Boolean, rule: String, connected: Boolean) =
            DiagnosticsPolicy.summarize(heartbeat, 104, 104, paused, rule, "", "", connected, "Wi-Fi", "a\nlast one\n\n", now)
        assertEquals("等待注入", summary(0L, false, "target", false).headline)
        assertEquals("模块未运行" to "未知", summary(1L, false, "target", true).let { it.headline to it.actual })
        assertEquals("已暂停", summary(now - 5_000L, true, "paused", false).headline)
        val warn = summary(now - 5_000L, false, "target", false)
        assertEquals(Triple("心跳 5 秒前 · 当前网络 Wi-Fi", DiagnosticsPolicy.Tone.WARN, "last one"), Triple(warn.subtitle, warn.actualTone, warn.lastAction))
        assertEquals(DiagnosticsPolicy.Tone.NORMAL, summary(now, false, "wifiOn", true).actualTone)
    }

    @Test fun diagnosticsReportRatesChecksAndNamesTheAppVersion() {
        val now = System.currentTimeMillis()
        val diag = Diagnostics(heartbeat = now, moduleVersion = 103, moduleState = ModuleState.OLD_CODE, lastFailureAt = now - 11 * 60_000L)
        val checks = DiagnosticsReport.buildChecks(diag, Config(wifiOn = setOf("Home"))).associate { it.title to it.status }
        assertEquals(CheckStatus.WARN, checks["模块运行"])
        assertEquals(CheckStatus.UNKNOWN, checks["LSPosed 作用域"])
        assertEquals(CheckStatus.UNKNOWN, checks["最近失败"])
        assertEquals(CheckStatus.OK, checks["触发条件"])
        val text = DiagnosticsReport.buildText(diag, Config())
        assertTrue(text.contains("App：${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"))
        assertTrue(text.contains("[WARN] 触发条件：还没有配置任何目标应用或 Wi-Fi 规则"))
    }

    @Test fun firstRunGuideMarksEachStepOnItsOwn() {
        val steps = FirstRunGuide.steps(ModuleState.OLD_CODE, "", 0, 1, false)
        assertEquals(listOf(true, false, true, false), steps.map { it.done })
        assertEquals("0 个目标应用 · 1 条 Wi-Fi 规则", steps[2].detail)
        assertEquals(2, FirstRunGuide.remaining(steps))
        assertFalse(FirstRunGuide.steps(ModuleState.STALE, "vpn", 1, 0, true)[0].done)
        assertTrue(FirstRunGuide.isComplete(FirstRunGuide.steps(ModuleState.CURRENT, "vpn", 1, 0, true)))
    }

    @Test fun settingsSearchMatchesTitlesAndKeywords() {
        assertNull(SettingsSearch.matchedTitles("   "))
        assertEquals(setOf("外观"), SettingsSearch.matchedTitles(" DARK "))
        assertEquals(setOf("备份与恢复", "运行日志"), SettingsSearch.matchedTitles("导出"))
        assertEquals(setOf("高级"), SettingsSearch.matchedTitles("高级"))
        assertEquals(emptySet<String>(), SettingsSearch.matchedTitles("zzz"))
    }

    @Test fun logFilterNarrowsByAbnormalWordsAndTab() {
        val lines = listOf("1  [start] on", "2  [stop] Force Stop failed", "3  [net] wifi lost", "4  [net] retry TIMEOUT")
        assertEquals(lines, LogFilter.select(lines, false, LogFilter.Tab.ALL))
        assertEquals(listOf(lines[1], lines[3]), LogFilter.select(lines, true, LogFilter.Tab.ALL))
        assertEquals(listOf(lines[2], lines[3]), LogFilter.select(lines, false, LogFilter.Tab.NET))
        assertEquals(listOf(lines[3]), LogFilter.select(lines, true, LogFilter.Tab.NET))
    }
}
