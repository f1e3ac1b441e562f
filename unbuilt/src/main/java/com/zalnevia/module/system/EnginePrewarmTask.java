/*
 * Runnable with two untyped fields whose meaning depends on kind. Kind 0 treats them as a Context
 * and a prewarm request to verify later. Any other kind treats them as two strings for the posted
 * process-died handler.
 */
package com.zalnevia.module.system;

import android.content.Context;

public final class EnginePrewarmTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public EnginePrewarmTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object first = this.first;
        switch (kind) {
            case 0:
                Engine.verifyPrewarmLater((Context) first, (Engine.PrewarmRequest) this.second);
                return;
            default:
                Engine.onProcessDiedPosted((String) first, (String) this.second);
                return;
        }
    }
}
