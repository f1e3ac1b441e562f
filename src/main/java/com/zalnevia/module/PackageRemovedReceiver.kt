package com.zalnevia.module

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * On PACKAGE_FULLY_REMOVED, prunes the removed package from the stored
 * configuration. Failures are ignored.
 */
class PackageRemovedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        if (intent.action != Intent.ACTION_PACKAGE_FULLY_REMOVED) return
        // The package name is the scheme-specific part of the "package:" data URI; blank or
        // missing values are ignored.
        val pkg = intent.data?.schemeSpecificPart?.takeUnless { it.isNullOrBlank() } ?: return
        try {
            // The application context is used so the work does not depend on the receiver's
            // short-lived context.
            ConfigCleaner.prunePackage(context.applicationContext, pkg)
        } catch (_: Throwable) {
        }
    }
}
