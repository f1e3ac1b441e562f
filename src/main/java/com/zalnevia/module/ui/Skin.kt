/*
 * Renders the app's buttons and cards in one of two looks, chosen by a style held in a static
 * composition local. A screen sets the style with ProvideThemeStyle, and AppButton and AppCard
 * read it through isMd3. In the MD3 branch they pass a fixed corner size to miuix's TextButton or
 * Card; otherwise they make the same call without one. Small helpers map a stored key to a style, pick
 * the floating-bar setting from Config for that style, and allow the wallpaper palette only when
 * two flags and the SDK level agree.
 */
package com.zalnevia.module.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalnevia.module.Config
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.CardColors
import top.yukonga.miuix.kmp.basic.CardDefaults
import top.yukonga.miuix.kmp.basic.TextButton

/** 使用系统壁纸取色所需的最低 SDK 版本（API 31）。 */
internal const val WALLPAPER_PALETTE_MIN_SDK: Int = 31

/** MD3 风格的种子色。 */
val Md3Seed: Color = Color(0xFF6750A4)

private val MD3_CARD_CORNER = 12.dp
private val MD3_BUTTON_CORNER = 20.dp

/**
 * Current [ThemeStyle]; [AppCard] and [AppButton] switch their look based on it.
 * Defaults to [ThemeStyle.Hyper].
 */
val LocalThemeStyle: ProvidableCompositionLocal<ThemeStyle> = staticCompositionLocalOf { ThemeStyle.Hyper }

/** Colours the rule-group screen reads; theme.ProvideAppColors fills them from the miuix colour scheme. */
data class Clay(val bg: Color, val sub: Color, val accent: Color, val danger: Color)

val LocalClay: ProvidableCompositionLocal<Clay> = staticCompositionLocalOf { error("LocalClay is provided by ProvideAppColors") }

/** Provides [style] as [LocalThemeStyle] to [content]. */
@Composable
fun ProvideThemeStyle(
    style: ThemeStyle,
    content: @Composable () -> Unit,
) {
    // A static local makes a style change recompose the whole content subtree rather than only the
    // readers, so style should change rarely.
    CompositionLocalProvider(LocalThemeStyle provides style, content)
}

/** Whether the current [LocalThemeStyle] is [ThemeStyle.Md3]. */
@Composable
fun isMd3(): Boolean = LocalThemeStyle.current == ThemeStyle.Md3

/** Maps a stored style key to [ThemeStyle]; anything but "md3" is [ThemeStyle.Hyper]. */
fun themeStyleOf(key: String): ThemeStyle =
    if (key == "md3") ThemeStyle.Md3 else ThemeStyle.Hyper

/** Picks the floating bottom bar setting that belongs to the given style. */
fun floatingBarOf(config: Config, md3: Boolean): Boolean =
    if (md3) config.md3FloatingBottomBar else config.floatingBottomBar

/** The system palette is used only when both flags are set and the SDK is new enough. */
fun useSystemPalette(enabled: Boolean, supported: Boolean, sdkInt: Int): Boolean =
    enabled && supported && sdkInt >= WALLPAPER_PALETTE_MIN_SDK

/** Button; in the MD3 style it uses a fixed 20dp corner. */
@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // isMd3 reads the nearest provided style, so the button falls back to Hyper when no
    // ProvideThemeStyle wraps it.
    if (isMd3()) {
        TextButton(text, onClick, modifier, enabled, MD3_BUTTON_CORNER)
    } else {
        TextButton(text, onClick, modifier, enabled)
    }
}

/** Card; in the MD3 style it uses a fixed 12dp corner. Falls back to the default colors when none are given. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    border: CardColors? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (isMd3()) {
        // A null border argument becomes CardDefaults.defaultColors() on both branches, so colors is never null.
        Card(modifier, MD3_CARD_CORNER, colors = border ?: CardDefaults.defaultColors(), content = content)
    } else {
        Card(modifier, colors = border ?: CardDefaults.defaultColors(), content = content)
    }
}
