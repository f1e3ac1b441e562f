/*
 * Static wrappers around newer platform calls. Two of them set the pending-intent background
 * activity start mode on an ActivityOptions, and one adds a visible line's bounds to a
 * CursorAnchorInfo builder.
 */
package com.zalnevia.module;

import android.app.ActivityOptions;
import android.view.inputmethod.CursorAnchorInfo;

public abstract class BackgroundStartCompat {
    public static void setBackgroundStartModeDefault(ActivityOptions activityOptions) {
        activityOptions.setPendingIntentBackgroundActivityStartMode(4);
    }

    public static void addCursorLineBounds(CursorAnchorInfo.Builder builder, float left, float top, float right, float bottom) {
        builder.addVisibleLineBounds(left, top, right, bottom);
    }

    public static void setBackgroundStartModeAllowed(ActivityOptions activityOptions) {
        // Uses the platform's named allowed-mode constant, unlike the raw value passed in the
        // method above.
        activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
