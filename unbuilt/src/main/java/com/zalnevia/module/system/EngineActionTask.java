/*
 * Runnable that defers one of two Engine calls using a stored context and package name. Kind 0
 * runs a fast retry check, and any other kind shows a toast.
 */
package com.zalnevia.module.system;

import android.content.Context;

public final class EngineActionTask implements Runnable {
    public final Context context;
    public final String packageName;
    public final int kind;

    public EngineActionTask(int kind, Context context, String packageName) {
        this.kind = kind;
        this.context = context;
        this.packageName = packageName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Engine.fastRetryCheck(this.context, this.packageName);
                return;
            // Every nonzero kind lands here.
            default:
                Engine.showToast(this.context, this.packageName);
                return;
        }
    }
}
