// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): a settings row with a
// switch, built from Compose foundation's toggleable and material3's Switch.
package top.yukonga.miuix.kmp.extra

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import top.yukonga.miuix.kmp.basic.BasicComponent

@Composable
fun SuperSwitch(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    summary: String? = null,
    leftAction: (@Composable () -> Unit)? = null,
    insideMargin: PaddingValues = PaddingValues(),
    enabled: Boolean = true,
) {
    BasicComponent(
        title = title,
        summary = summary,
        leftAction = leftAction,
        rightActions = { Switch(checked = checked, onCheckedChange = null, enabled = enabled) },
        insideMargin = insideMargin,
        modifier = Modifier.toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange),
    )
}
