/*
 * Runnable that hands an int value to a target chosen by kind. Kind 0 casts the target to Context
 * for the screen-off timeout handler, kind 1 does the same for the warmup retry, and any other
 * kind treats the target as an IntConsumer.
 */
package com.zalnevia.module.system;

import android.content.Context;

import java.util.function.IntConsumer;

public final class EngineConsumerTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public EngineConsumerTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Engine.screenOffTimeout(this.value, (Context) this.target);
                return;
            case 1:
                Engine.retryWarmup(this.value, (Context) this.target);
                return;
            default:
                ((IntConsumer) this.target).accept(this.value);
                return;
        }
    }

    /**
     * This two-argument form always builds a screen-off timeout task.
     */
    public EngineConsumerTask(int value, Context context) {
        this.kind = 0;
        this.value = value;
        this.target = context;
    }
}
