// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): the row arrow icon,
// handed on to material-icons-core.
package top.yukonga.miuix.kmp.icon.icons.basic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.ui.graphics.vector.ImageVector
import top.yukonga.miuix.kmp.icon.MiuixIcons

val MiuixIcons.Basic.ArrowRight: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
