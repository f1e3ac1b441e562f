// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): the list overscroll
// modifier. Compose foundation's LazyColumn already applies the platform overscroll effect itself.
package top.yukonga.miuix.kmp.utils

import androidx.compose.ui.Modifier

fun Modifier.overScrollVertical(): Modifier = this
