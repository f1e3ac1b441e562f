/*
 * The colour sets the settings dialogs, the log panel and the rule-group screen read, taken from the
 * current miuix theme's colour scheme; App provides them inside its theme.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.zalnevia.module.ui.Clay
import com.zalnevia.module.ui.LocalClay
import top.yukonga.miuix.kmp.theme.MiuixTheme

data class AppColors(val surface: Color, val textSecondary: Color, val accent: Color)

data class ReplicaColors(val Current: Color, val Fg2: Color)

val LocalAppColors = staticCompositionLocalOf<AppColors> { error("LocalAppColors is provided by ProvideAppColors") }
val LocalReplicaColors = staticCompositionLocalOf<ReplicaColors> { error("LocalReplicaColors is provided by ProvideAppColors") }

@Composable
fun ProvideAppColors(content: @Composable () -> Unit) {
    val c = MiuixTheme.colorScheme
    CompositionLocalProvider(
        LocalAppColors provides AppColors(c.surface, c.onSurfaceVariantActions, c.primary),
        LocalReplicaColors provides ReplicaColors(c.primary, c.onSurfaceVariantActions),
        LocalClay provides Clay(c.background, c.onSurfaceVariantActions, c.primary, c.error),
        content = content,
    )
}
