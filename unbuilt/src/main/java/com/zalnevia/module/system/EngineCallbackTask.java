/*
 * Runnable that defers one of two delayed Engine checks using a context, an int value and a
 * package name. The constructor's argument order picks the check: (value, context, package) sets
 * kind 1 for the service-start check, and (context, value, package) sets kind 0 for the off check.
 */
package com.zalnevia.module.system;

import android.content.Context;

public final class EngineCallbackTask implements Runnable {
    public final Context context;
    public final String packageName;
    public final int value;
    public final int kind;

    public EngineCallbackTask(int value, Context context, String packageName) {
        this.kind = 1;
        this.value = value;
        this.context = context;
        this.packageName = packageName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The kind is fixed by whichever constructor ran, so only 0 and 1 occur.
        switch (this.kind) {
            case 0:
                Engine.delayedOffCheck(this.value, this.context, this.packageName);
                return;
            default:
                Engine.delayedServiceStartCheck(this.value, this.context, this.packageName);
                return;
        }
    }

    public EngineCallbackTask(Context context, int value, String packageName) {
        this.kind = 0;
        this.context = context;
        this.value = value;
        this.packageName = packageName;
    }
}
