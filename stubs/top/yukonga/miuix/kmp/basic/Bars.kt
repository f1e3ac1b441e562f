// Stand-in for miuix (top.yukonga.miuix.kmp, not served by any registry): Scaffold, the top bars,
// their scroll behaviour and pull-to-refresh, handed on to Compose material3.
@file:OptIn(ExperimentalMaterial3Api::class)

package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.sp
import top.yukonga.miuix.kmp.theme.MiuixTheme
import androidx.compose.material3.Scaffold as M3Scaffold
import androidx.compose.material3.TopAppBar as M3TopAppBar

class ScrollBehavior(val m3: TopAppBarScrollBehavior) {
    val nestedScrollConnection: NestedScrollConnection get() = m3.nestedScrollConnection
}

@Composable
fun MiuixScrollBehavior(): ScrollBehavior = ScrollBehavior(TopAppBarDefaults.pinnedScrollBehavior())

@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    containerColor: Color = MiuixTheme.colorScheme.background,
    content: @Composable (PaddingValues) -> Unit,
) = M3Scaffold(modifier, topBar, bottomBar, containerColor = containerColor, content = content)

@Composable
fun TopAppBar(
    title: String,
    largeTitle: String = title,
    subtitle: String = "",
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    color: Color = MiuixTheme.colorScheme.background,
    scrollBehavior: ScrollBehavior? = null,
) = M3TopAppBar(
    title = {
        Column {
            Text(largeTitle)
            if (subtitle.isNotEmpty()) Text(subtitle, color = MiuixTheme.colorScheme.onBackgroundVariant, fontSize = 12.sp)
        }
    },
    navigationIcon = navigationIcon,
    actions = actions,
    colors = TopAppBarDefaults.topAppBarColors(containerColor = color),
    scrollBehavior = scrollBehavior?.m3,
)

@Composable
fun SmallTopAppBar(
    title: String,
    color: Color = MiuixTheme.colorScheme.background,
    navigationIcon: @Composable () -> Unit = {},
    scrollBehavior: ScrollBehavior? = null,
) = TopAppBar(title, navigationIcon = navigationIcon, color = color, scrollBehavior = scrollBehavior)

@Composable
fun PullToRefresh(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    topAppBarScrollBehavior: ScrollBehavior? = null,
    refreshTexts: List<String> = emptyList(),
    content: @Composable () -> Unit,
) = PullToRefreshBox(isRefreshing, onRefresh, modifier) { content() } // padding, bar and texts: miuix's own indicator only
