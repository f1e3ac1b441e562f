/*
 * Runnable wrapped around a Callback. Kind 0 passes the callback to the prewarm routine, while
 * kinds 1, 2, 3 and every other kind simply invoke it on whatever thread runs this task.
 */
package com.zalnevia.module.system;

import functions.Callback;

public final class ExternalControlTask implements Runnable {
    public final int kind;
    public final Callback callback;

    public ExternalControlTask(Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The callback is given to prewarm instead of being invoked here.
                ExternalControl$prewarm$1.prewarm(this.callback);
                return;
            case 1:
                this.callback.invoke();
                return;
            case 2:
                this.callback.invoke();
                return;
            case 3:
                this.callback.invoke();
                return;
            default:
                this.callback.invoke();
                return;
        }
    }
}
