/*
 * Runnable that forwards stored arguments to one of three Engine follow-up steps. Kinds 0 and 1
 * finish checking that a client is off after a stop or a force-stop, with the payload as a List.
 * Kind 2, set by the String constructor, polls the next step of a client test, with the payload as
 * text.
 */
package com.zalnevia.module.system;

import android.content.Context;

import java.util.List;

public final class EngineDispatchTask implements Runnable {
    public final int kind;
    /**
     * Holds a List for kinds 0 and 1 and a String for kind 2; run casts it according to kind.
     */
    public final Object payload;
    public final Context context;
    public final String packageName;
    public final int firstArg;
    public final int secondArg;

    /**
     * Callers pass kind 0 or 1 here; with 2, run would cast the List to String and fail.
     */
    public EngineDispatchTask(Context context, String packageName, int firstArg, int secondArg, List list, int kind) {
        this.kind = kind;
        this.context = context;
        this.packageName = packageName;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.payload = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Engine.finishVerifyOffAfterStop(this.context, this.packageName, this.firstArg, this.secondArg, (List) this.payload);
                return;
            case 1:
                Engine.finishVerifyOffAfterForceStop(this.context, this.packageName, this.firstArg, this.secondArg, (List) this.payload);
                return;
            default:
                Engine.pollClientTestNext(this.context, this.packageName, (String) this.payload, this.firstArg, this.secondArg);
                return;
        }
    }

    public EngineDispatchTask(Context context, String packageName, String text, int firstArg, int secondArg) {
        this.kind = 2;
        this.context = context;
        this.packageName = packageName;
        this.payload = text;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
}
