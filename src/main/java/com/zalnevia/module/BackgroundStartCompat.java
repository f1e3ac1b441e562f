package com.zalnevia.module;

import android.app.ActivityOptions;
import android.view.inputmethod.CursorAnchorInfo;

/**
 * Thin wrappers around newer platform calls, so callers need not reference those methods directly.
 */
public abstract class BackgroundStartCompat {
    public static void setBackgroundStartModeDefault(ActivityOptions activityOptions) {
        // Passes mode 4 as the pending-intent background start mode.
        activityOptions.setPendingIntentBackgroundActivityStartMode(4);
    }

    public static void addCursorLineBounds(CursorAnchorInfo.Builder builder, float f, float f2, float f3, float f4) {
        builder.addVisibleLineBounds(f, f2, f3, f4);
    }

    public static void setBackgroundStartModeAllowed(ActivityOptions activityOptions) {
        // Passes mode 1 as the pending-intent background start mode.
        activityOptions.setPendingIntentBackgroundActivityStartMode(1);
    }
}
