/*
 * Turns the configured dark-mode string into a Miuix color scheme and draws the screen named by
 * state.screen inside that theme. isDarkTheme applies the same mapping to return a boolean.
 */
package com.zalnevia.module.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import theme.ProvideAppColors
import top.yukonga.miuix.kmp.theme.ColorSchemeMode
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.theme.ThemeController

@Composable
fun App(state: AppState) {
    val mode = when (state.config.darkMode) {
        "dark" -> ColorSchemeMode.Dark
        "light" -> ColorSchemeMode.Light
        else -> ColorSchemeMode.System
    }
    // The controller is rebuilt only when mode changes, for example from "dark" to "light".
    val controller = remember(mode) { ThemeController(mode) }
    MiuixTheme(controller) {
        ProvideAppColors {
            when (state.screen) {
                Screen.Main -> MainScreen(state)
                Screen.Picker -> AppPickerScreen(state)
            }
        }
    }
}

@Composable
fun isDarkTheme(mode: String): Boolean {
    val system = isSystemInDarkTheme()
    // Any value other than "dark" or "light", including an empty one, follows the system setting.
    return when (mode) {
        "dark" -> true
        "light" -> false
        else -> system
    }
}
