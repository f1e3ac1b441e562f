// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): only the theme members
// that the app's ui calls, handing on to Compose material3's MaterialTheme.
package top.yukonga.miuix.kmp.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

enum class ColorSchemeMode { System, Light, Dark }

class ThemeController(val colorSchemeMode: ColorSchemeMode) {
    @Composable
    fun isDark(): Boolean = when (colorSchemeMode) {
        ColorSchemeMode.Dark -> true
        ColorSchemeMode.Light -> false
        ColorSchemeMode.System -> isSystemInDarkTheme()
    }
}

/** The colour slots the ui reads, each one a material3 colour role. */
class Colors(private val m: ColorScheme) {
    val primary: Color get() = m.primary
    val background: Color get() = m.background
    val onBackground: Color get() = m.onBackground
    val onBackgroundVariant: Color get() = m.onSurfaceVariant
    val surface: Color get() = m.surfaceContainer
    val onSurfaceVariantActions: Color get() = m.onSurfaceVariant
    val secondaryContainer: Color get() = m.secondaryContainer
    val error: Color get() = m.error
}

class TextStyles(private val t: Typography) {
    val subtitle: TextStyle get() = t.titleSmall
}

object MiuixTheme {
    val colorScheme: Colors @Composable get() = Colors(MaterialTheme.colorScheme)
    val textStyles: TextStyles @Composable get() = TextStyles(MaterialTheme.typography)
}

@Composable
fun MiuixTheme(controller: ThemeController, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (controller.isDark()) darkColorScheme() else lightColorScheme(), content = content)
}
