package com.zalnevia.module.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.zalnevia.module.MainActivity
import com.zalnevia.module.installApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app (not a test: surefire's default includes don't match this name). It does the
 * device's part only: installs the apps listed in ui-start-apps.txt as launchable packages, starts
 * the real MainActivity, picks the listed targets and the VPN client through the app's pickers, and
 * writes target/ui-start/main.png and settings.png with View.draw. Native graphics: x86 only.
 *   mvn -B test -Dtest=UiStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class UiStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun run() {
        val lines = javaClass.getResource("/ui-start-apps.txt")!!.readText().lines()
            .filter { it.isNotBlank() && !it.startsWith("#") }.map { line -> line.split("|").map { it.trim() } }
        for (line in lines) installApp(ApplicationProvider.getApplicationContext(), line[0], line[1], line.getOrNull(2)?.ifEmpty { null })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        compose.onAllNodes(hasText("选择应用")).onFirst().performClick()
        for (line in lines.filter { it.getOrElse(3) { "" } == "target" }) click(line[1])
        compose.onNodeWithText("完成").performClick()
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText("选择 VPN 客户端"))
        compose.onNodeWithText("选择 VPN 客户端").performClick()
        click(lines.first { it.getOrElse(2) { "" }.isNotEmpty() }[1])

        val out = File("target/ui-start").apply { mkdirs() }
        shot(activity, File(out, "main.png"))
        compose.onNodeWithText("设置").performClick()
        shot(activity, File(out, "settings.png"))
        println("UiStart: wrote ${out.absolutePath}/main.png and settings.png")
    }

    private fun click(label: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(label)).onFirst().performClick()
    }

    private fun shot(activity: MainActivity, file: File) {
        compose.waitForIdle()
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
