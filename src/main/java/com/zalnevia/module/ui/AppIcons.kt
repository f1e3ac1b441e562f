package com.zalnevia.module.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons the ui names, from material-icons-core. */
object AppIcons {
    val Check: ImageVector get() = Icons.Filled.Check
}
