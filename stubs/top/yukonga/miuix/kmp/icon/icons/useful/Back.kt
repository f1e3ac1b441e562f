// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): the back icon, handed on
// to material-icons-core.
package top.yukonga.miuix.kmp.icon.icons.useful

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.vector.ImageVector
import top.yukonga.miuix.kmp.icon.MiuixIcons

val MiuixIcons.Useful.Back: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
