/*
 * Reads whether the launcher icon is hidden and copies that answer into the given Compose state.
 */
package com.zalnevia.module.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zalnevia.module.LauncherIcon

internal suspend fun syncIconHidden(context: Context, iconHidden: MutableState<Boolean>) {
    iconHidden.value = LauncherIcon.isHidden(context)
}
