package com.zalnevia.module

import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import com.zalnevia.module.system.ModuleLog
import com.zalnevia.module.system.RuntimeDiagnostics
import com.zalnevia.module.ui.App
import com.zalnevia.module.ui.AppState
import com.zalnevia.module.ui.Diagnostics
import com.zalnevia.module.ui.Screen

/**
 * The settings app: one [AppState] for the activity's life, shown by [App]. The module's
 * Settings.Secure keys are observed so the status follows what system_server writes.
 */
class MainActivity : ComponentActivity() {
    private lateinit var state: AppState

    private val settingsObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri?.lastPathSegment == RuntimeDiagnostics.CLIENT_TEST_KEY) state.refreshClientTest() else state.requestRefresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = AppState(this)
        observeSettings()
        // Back on the picker closes it (discarding its changes); on the main screen it leaves.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (state.screen == Screen.Picker) state.closePicker() else finish()
            }
        })
        setContent { App(state) }
    }

    private fun observeSettings() {
        for (key in Diagnostics.WATCHED_KEYS + RuntimeDiagnostics.CLIENT_TEST_KEY + ModuleLog.KEY) {
            contentResolver.registerContentObserver(Settings.Secure.getUriFor(key), false, settingsObserver)
        }
    }

    override fun onDestroy() {
        contentResolver.unregisterContentObserver(settingsObserver)
        state.dispose()
        super.onDestroy()
    }
}
