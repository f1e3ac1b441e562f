package com.zalnevia.module.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.zalnevia.module.apps.AppsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An app icon for list rows / chips. Starts from the cached bitmap if any; otherwise
 * it is loaded off the main thread and returns null until it lands.
 */
@Composable
fun rememberAppIcon(packageName: String, activityName: String? = null): ImageBitmap? {
    val context: Context = LocalContext.current.applicationContext
    // Keyed only on packageName, so a cached icon is reused when activityName changes.
    val icon = remember(packageName) { mutableStateOf(AppsRepository.cachedIcon(packageName)) }
    LaunchedEffect(packageName, activityName) {
        // The load is skipped when the cache already had the icon, so the IO work runs only on a
        // cache miss.
        if (icon.value == null) {
            // The icon is loaded on the IO dispatcher, so it never blocks the main thread.
            icon.value = withContext(Dispatchers.IO) {
                AppsRepository.icon(context, packageName, activityName)
            }
        }
    }
    return icon.value
}
