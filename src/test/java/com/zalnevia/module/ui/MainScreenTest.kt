package com.zalnevia.module.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.zalnevia.module.Config
import com.zalnevia.module.MainActivity
import com.zalnevia.module.installApp
import com.zalnevia.module.system.ModuleLog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The ui's jobs, each through MainActivity and App as the program joins them. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "w400dp-h860dp")
class MainScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun install(pkg: String, label: String, vpnService: String? = null) = installApp(app, pkg, label, vpnService)

    private fun start(config: Config = Config()): MainActivity {
        // AppState's prefs listener loads the saved config into the running screen.
        Config.save(app, config)
        compose.waitForIdle()
        return compose.activity
    }

    private fun scrollTo(text: String) {
        compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .onLast().performScrollToNode(hasText(text))
    }

    /** Waits for the node (the picker loads its apps off the main thread), scrolling the page to it. */
    private fun click(text: String) {
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() || runCatching { scrollTo(text) }.isSuccess
        }
        compose.onAllNodes(hasText(text)).onFirst().performClick()
    }

    private fun settings() = compose.onNodeWithText("设置").performClick()

    @Test fun mainScreenShowsStatusAndLists() {
        install("com.example.chat", "Chat")
        start(Config(targets = setOf("com.example.chat")))
        compose.onNodeWithText("等待注入").assertExists()
        compose.onNodeWithText("暂停联动").assertExists()
        scrollTo("Chat")
        scrollTo("VPN 客户端")
        scrollTo("打开时关闭 VPN")
        scrollTo("还没有选择应用。打开列表里的应用时会立即断开 VPN。")
    }

    @Test fun removingBelowFiveAppsDropsTheHiddenSearch() {
        val names = listOf("Chat", "Maps", "Mail", "Music", "News")
        names.forEach { install("com.example.${it.lowercase()}", it) }
        start(Config(targets = names.map { "com.example.${it.lowercase()}" }.toSet()))
        scrollTo("搜索已选应用")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Chat")
        click("移除")
        scrollTo("Maps")
    }

    @Test fun targetPickerSavesTwoAppsAndMovesTheConflict() {
        install("com.example.chat", "Chat")
        install("com.example.maps", "Maps")
        start(Config(offTargets = setOf("com.example.chat")))
        click("选择应用")
        click("Chat")
        click("Maps")
        click("完成")
        val saved = Config.load(app)
        assertEquals(setOf("com.example.chat", "com.example.maps") to emptySet<String>(), saved.targets to saved.offTargets)
        assertEquals("已从「打开时关闭 VPN」移出 1 个冲突项", ShadowToast.getTextOfLatestToast())
    }

    @Test fun singlePickerSetsTheVpnClient() {
        install("com.example.chat", "Chat")
        install("com.example.tunnel", "Tunnel", "com.example.tunnel.TunService")
        start()
        click("选择 VPN 客户端")
        click("Tunnel")
        assertEquals("com.example.tunnel", Config.load(app).vpnPackage)
        compose.onNodeWithText("等待注入").assertExists()
    }

    @Test fun settingsSwitchWritesItsConfigField() {
        start()
        settings()
        click("移动数据下自动联动")
        assertEquals(false, Config.load(app).allowMobile)
    }

    @Test fun screenOffDialogSavesTheMinutes() {
        start(Config(disconnectOnScreenOff = true))
        settings()
        click("锁屏后多久断开")
        click("30 分钟")
        assertEquals(30, Config.load(app).screenOffMinutes)
    }

    @Test fun ssidDialogAddsANameAndIgnoresAnEmptyOne() {
        start()
        settings()
        click("指定 Wi-Fi 开 VPN")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("  Home ")
        click("添加")
        assertEquals(setOf("Home"), Config.load(app).wifiOn)
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("   ")
        click("添加")
        assertEquals(setOf("Home"), Config.load(app).wifiOn)
    }

    @Test fun selfCheckOpensWithItsRows() {
        start()
        settings()
        click("一键自检")
        compose.onNodeWithText("模块运行 · 异常").assertExists()
        compose.onNodeWithText("LSPosed 作用域 · 未知").assertExists()
    }

    @Test fun logPanelFiltersAbnormalLinesAndClearSendsClearLog() {
        start()
        ModuleLog.write(app, listOf("10:00:00  [start] turned on", "10:00:05  [stop] force stop failed"))
        settings()
        click("刷新")
        click("只看异常")
        compose.onNodeWithText("筛出 1 / 2 条").assertExists()
        compose.onNodeWithText("turned on", substring = true).assertDoesNotExist()
        shadowOf(app).clearBroadcastIntents()
        click("清空")
        val sent = shadowOf(app).broadcastIntents.map { it.action to it.`package` }
        assertEquals(listOf("com.zalnevia.module.action.CLEAR_LOG" to "android"), sent)
        compose.onNodeWithText("暂无日志。", substring = true).assertExists()
    }

    private fun answer(activity: MainActivity, file: File) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test fun exportWritesTheConfigAndImportDropsUninstalledApps() {
        install("com.example.chat", "Chat")
        val activity = start(Config(targets = setOf("com.example.chat"), vpnPackage = "com.example.tunnel"))
        val file = File.createTempFile("config", ".json")
        settings()
        click("导出配置")
        answer(activity, file)
        assertEquals(Config.load(app), Config.parse(file.readText()))
        assertEquals("配置已导出", ShadowToast.getTextOfLatestToast())

        file.writeText(JSONObject().put("targets", org.json.JSONArray(listOf("com.example.chat", "com.example.gone"))).toString())
        click("导入配置")
        answer(activity, file)
        assertEquals(setOf("com.example.chat"), Config.load(app).targets)
        assertEquals("配置已导入", ShadowToast.getTextOfLatestToast())
    }

    private fun textLuminance(text: String): Float {
        val results = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results.single().layoutInput.style.color.luminance()
    }

    @Test fun darkModeSwitchesTheTheme() {
        start(Config(darkMode = "light"))
        settings()
        assertTrue(textLuminance("深色模式") < 0.5f)
        click("深色模式")
        assertEquals("system", Config.load(app).darkMode)
        click("深色模式")
        assertEquals("dark", Config.load(app).darkMode)
        compose.waitForIdle()
        assertTrue(textLuminance("深色模式") > 0.5f)
    }
}
