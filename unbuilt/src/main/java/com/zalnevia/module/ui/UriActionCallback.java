/*
 * Carries an AppState and a Context and hands each Uri it receives to a MainScreenKt handler
 * picked by mode; a non-Uri argument fails the cast.
 */
package com.zalnevia.module.ui;

import android.content.Context;
import android.net.Uri;

public final class UriActionCallback implements m5.c_2 {
    public final int mode;
    public final AppState state;
    public final Context context;

    public UriActionCallback(AppState state, Context context, int mode) {
        this.mode = mode;
        this.state = state;
        this.context = context;
    }

    @Override
    public final Object invoke(Object arg) {
        // Mode 0 uses handleMainScreenUri; any other value uses handleSelectedUri.
        switch (this.mode) {
            case 0:
                return MainScreenKt.handleMainScreenUri(this.state, this.context, (Uri) arg);
            default:
                return MainScreenKt.handleSelectedUri(this.state, this.context, (Uri) arg);
        }
    }
}
