package com.zalnevia.module.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun App(state: AppState) {
    // Any value other than "dark" or "light", including null, follows the system theme.
    val mode = when (state.config.darkMode) {
        "dark" -> u6.a_2.Dark
        "light" -> u6.a_2.Light
        else -> u6.a_2.System
    }
    // Rebuilt only when the mode changes.
    val controller = remember(mode) { u6.n_2(mode) }
    r6.c_2.g(controller, null) {
        when (state.screen) {
            Screen.Main -> MainScreen(state)
            Screen.Picker -> AppPickerScreen(state)
        }
    }
}

@Composable
fun isDarkTheme(mode: String): Boolean {
    // Read on every call, so "system" follows theme changes while the app is shown.
    val system = isSystemInDarkTheme()
    return when (mode) {
        "dark" -> true
        "light" -> false
        else -> system
    }
}
