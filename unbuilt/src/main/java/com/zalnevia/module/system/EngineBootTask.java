/*
 * Runnable holding a kind and a context that, when run, dispatches to one Engine prewarm step, a
 * network-callback handler, or a connectivity probe. Kind 6 only hands off to a new kind 7 task.
 * The default branch, reached by kind 7 or any unlisted kind, runs the probe.
 */
package com.zalnevia.module.system;

import android.content.Context;

import connectivity.BlockingCallback;

import connectivity.ConnectivityProbe;

import pools.SimplePool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EngineBootTask implements Runnable {
    public final int kind;
    public final Context context;

    public EngineBootTask(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        // Kinds 0 to 3 each pick a different prewarm entry point; kinds 4 and 5 replay a
        // capabilities-changed or lost network event.
        switch (this.kind) {
            case 0:
                Engine.maybePrewarmAfterOff(context);
                return;
            case 1:
                Engine.maybePrewarmPosted(context);
                return;
            case 2:
                Engine.maybePrewarmDelayed(context);
                return;
            case 3:
                Engine.maybePrewarmRetry(context);
                return;
            case 4:
                Engine$registerNetworkCallback$callback$1.runCapabilitiesChanged(context);
                return;
            case 5:
                Engine$registerNetworkCallback$callback$1.runLost(context);
                return;
            case 6:
                // Runs kind 7 on a single short-lived background thread
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new EngineBootTask(7, this.context));
                return;
            default: {
                // The probe gets a fresh blocking callback, the shared default pool and a final
                // flag of false.
                BlockingCallback callback = new BlockingCallback();
                SimplePool pool = ConnectivityProbe.defaultPool;
                ConnectivityProbe.test(context, callback, pool, false);
                return;
            }
        }
    }
}
