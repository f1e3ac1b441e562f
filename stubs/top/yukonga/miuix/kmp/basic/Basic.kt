// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): the basic components that
// the app's ui calls, each handing on to Compose foundation and material3, which do the work.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.yukonga.miuix.kmp.theme.MiuixTheme
import androidx.compose.material3.Card as M3Card
import androidx.compose.material3.CardDefaults as M3CardDefaults
import androidx.compose.material3.Icon as M3Icon
import androidx.compose.material3.IconButton as M3IconButton
import androidx.compose.material3.Text as M3Text
import androidx.compose.material3.TextButton as M3TextButton
import androidx.compose.material3.TextField as M3TextField

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MiuixTheme.colorScheme.onBackground,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = TextStyle.Default,
) {
    M3Text(
        text, modifier, color, fontSize, fontWeight = fontWeight, fontFamily = fontFamily, textAlign = textAlign,
        lineHeight = lineHeight, overflow = overflow, maxLines = maxLines, style = style,
    )
}

@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = MiuixTheme.colorScheme.onBackground,
) = M3Icon(imageVector, contentDescription, modifier, tint)

@Composable
fun Icon(
    bitmap: ImageBitmap,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = MiuixTheme.colorScheme.onBackground,
) = M3Icon(bitmap, contentDescription, modifier, tint)

@Composable
fun IconButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    M3IconButton(onClick, modifier, content = content)

@Composable
fun TextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    cornerRadius: Dp = 16.dp,
) = M3TextButton(onClick, modifier, enabled, RoundedCornerShape(cornerRadius)) { M3Text(text) }

@Composable
fun TextField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier, label: String = "") =
    M3TextField(value, onValueChange, modifier, label = { M3Text(label) }, singleLine = true)

data class CardColors(val color: Color, val contentColor: Color)

object CardDefaults {
    @Composable
    fun defaultColors(): CardColors = CardColors(MiuixTheme.colorScheme.surface, MiuixTheme.colorScheme.onBackground)
}

@Composable
fun Card(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 16.dp,
    colors: CardColors = CardDefaults.defaultColors(),
    content: @Composable ColumnScope.() -> Unit,
) = M3Card(
    modifier, RoundedCornerShape(cornerRadius),
    M3CardDefaults.cardColors(containerColor = colors.color, contentColor = colors.contentColor), content = content,
)

@Composable
fun Checkbox(state: ToggleableState, onClick: (() -> Unit)?, modifier: Modifier = Modifier) =
    TriStateCheckbox(state, onClick, modifier)

/** A row: optional left slot, title and summary, then the right slot; clickable when onClick is given. */
@Composable
fun BasicComponent(
    title: String,
    summary: String? = null,
    leftAction: (@Composable () -> Unit)? = null,
    rightActions: @Composable RowScope.() -> Unit = {},
    insideMargin: PaddingValues = PaddingValues(16.dp),
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val click = if (onClick != null) Modifier.clickable(enabled = enabled, onClick = onClick) else Modifier
    Row(modifier.fillMaxWidth().then(click).padding(insideMargin), verticalAlignment = Alignment.CenterVertically) {
        leftAction?.invoke()
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 16.sp)
            if (summary != null) Text(summary, color = MiuixTheme.colorScheme.onSurfaceVariantActions, fontSize = 13.sp)
        }
        rightActions()
    }
}
