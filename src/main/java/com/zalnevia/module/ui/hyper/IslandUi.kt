/*
 * Compose building blocks for settings-style pages on the miuix library. IslandTopBar and PageList
 * take the same ScrollBehavior, so scrolling the list reaches the bar through nested scroll.
 * PageList expects the scaffold padding and a bottom inset from its caller. SettingsAction,
 * SettingsActionWithArrow and SettingsSwitch share SettingsItemMargin and add a leading
 * SettingsIcon only when an icon is given, so rows stay aligned.
 */
package com.zalnevia.module.ui.hyper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.PullToRefresh
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.extra.SuperSwitch
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.icons.basic.ArrowRight
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.utils.overScrollVertical

/**
 * Inner margin for every settings row: 18dp at the sides and 14dp above and below.
 */
val SettingsItemMargin: PaddingValues = PaddingValues(18.dp, 14.dp, 18.dp, 14.dp)

/**
 * The one title fills both the collapsed and the large title. The transparent color lets what
 * BlurredBar draws show behind the bar.
 */
@Composable
fun IslandTopBar(
    title: String,
    scrollBehavior: ScrollBehavior,
    subtitle: String = "",
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    BlurredBar(true) {
        // A null navigationIcon becomes an empty lambda, because TopAppBar is passed a non-null
        // slot.
        TopAppBar(
            title = title,
            largeTitle = title,
            subtitle = subtitle,
            navigationIcon = navigationIcon ?: {},
            actions = actions,
            color = Color.Transparent,
            scrollBehavior = scrollBehavior
        )
    }
}

/**
 * Top content padding is the scaffold top padding plus 8dp, so a 56dp bar gives 64dp. Bottom
 * padding is 32dp plus safeBottom, which keeps the last item clear of the inset.
 */
@Composable
fun PageList(
    scrollBehavior: ScrollBehavior,
    padding: PaddingValues,
    safeBottom: Dp,
    reverseLayout: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    content: LazyListScope.() -> Unit
) {
    // Held in a lambda so both branches below render the same list, with or without
    // pull-to-refresh.
    val listContent: @Composable () -> Unit = {
        val topPadding = padding.calculateTopPadding() + 8.dp
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .overScrollVertical()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = topPadding,
                end = 16.dp,
                bottom = 32.dp + safeBottom
            ),
            reverseLayout = reverseLayout,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
    // Pull-to-refresh is added only when a callback is given. Its content padding uses the bare
    // scaffold top padding, without the extra 8dp the list adds.
    if (onRefresh != null) {
        // The list itself applies reverseLayout; the refresh indicator is not held on.
        PullToRefresh(
            isRefreshing = false,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(0.dp, padding.calculateTopPadding(), 0.dp, 0.dp),
            topAppBarScrollBehavior = scrollBehavior,
            refreshTexts = listOf("", "", "", "")
        ) {
            listContent()
        }
    } else {
        listContent()
    }
}

/**
 * The two paddings add up: 4dp plus 8dp gives 12dp above the text, 8dp below and 2dp at each side.
 */
@Composable
fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier
            .padding(top = 4.dp)
            .padding(PaddingValues(2.dp, 8.dp, 2.dp, 8.dp)),
        color = MiuixTheme.colorScheme.onBackgroundVariant,
        style = MiuixTheme.textStyles.subtitle
    )
}

/**
 * Content takes priority over trailingIcon, and the right slot stays empty when both are null.
 * iconSize applies only to trailingIcon, not to the leading icon.
 */
@Composable
fun SettingsAction(
    title: String,
    icon: ImageVector? = null,
    subtitle: String? = null,
    trailingIcon: ImageVector? = null,
    iconSize: Dp = 20.dp,
    content: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Stays null when icon is null, so no leading slot is passed to BasicComponent.
    val leadingContent: (@Composable () -> Unit)? = icon?.let { iconContent ->
        { SettingsIcon(iconContent) }
    }
    BasicComponent(
        title = title,
        summary = subtitle,
        leftAction = leadingContent,
        rightActions = {
            if (content != null) {
                content()
            } else if (trailingIcon != null) {
                Icon(
                    imageVector = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = MiuixTheme.colorScheme.onSurfaceVariantActions
                )
            }
        },
        insideMargin = SettingsItemMargin,
        onClick = onClick,
        enabled = enabled
    )
}

/**
 * Always shows the arrow on the right. It has no enabled flag and no custom trailing content,
 * unlike SettingsAction.
 */
@Composable
fun SettingsActionWithArrow(
    title: String,
    icon: ImageVector? = null,
    subtitle: String? = null,
    onClick: () -> Unit
) {
    val leadingContent: (@Composable () -> Unit)? = icon?.let { iconContent ->
        { SettingsIcon(iconContent) }
    }
    BasicComponent(
        title = title,
        summary = subtitle,
        leftAction = leadingContent,
        rightActions = {
            Icon(
                imageVector = MiuixIcons.Basic.ArrowRight,
                contentDescription = null,
                tint = MiuixTheme.colorScheme.onSurfaceVariantActions
            )
        },
        insideMargin = SettingsItemMargin,
        onClick = onClick
    )
}

/**
 * The 16dp end padding separates the icon from the row's title.
 */
@Composable
fun SettingsIcon(imageVector: ImageVector) {
    Icon(
        imageVector = imageVector,
        contentDescription = null,
        modifier = Modifier.padding(end = 16.dp),
        tint = MiuixTheme.colorScheme.onBackground
    )
}

/**
 * The switch shows the caller's checked value. The caller's state must change in onCheckedChange
 * for the toggle to show.
 */
@Composable
fun SettingsSwitch(
    title: String,
    subtitle: String? = null,
    icon: ImageVector? = null,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    val leadingContent: (@Composable () -> Unit)? = icon?.let { iconContent ->
        { SettingsIcon(iconContent) }
    }
    SuperSwitch(
        title = title,
        summary = subtitle,
        leftAction = leadingContent,
        checked = checked,
        onCheckedChange = onCheckedChange,
        insideMargin = SettingsItemMargin,
        enabled = enabled
    )
}
