/*
 * Function that takes a Boolean result and passes it, together with a stored context, value,
 * package name and list, to one verify-off step chosen by kind. Kind 0 is the step after the
 * activity stopped, kind 1 the step after the tile is done, and any other kind the step after the
 * client stopped. It returns whatever that step returns.
 */
package com.zalnevia.module.system;

import android.content.Context;

import java.util.List;

import functions.Function1;

public final class EngineInvokeTask implements Function1 {
    public final int kind;
    public final Context context;
    public final int value;
    public final String packageName;
    public final List list;

    public EngineInvokeTask(Context context, String packageName, int value, int kind, List list) {
        this.kind = kind;
        this.context = context;
        this.value = value;
        this.packageName = packageName;
        this.list = list;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        Context context = this.context;
        String packageName = this.packageName;
        List list = this.list;
        int value = this.value;
        // The argument must be a non-null Boolean; anything else fails the cast or the unboxing.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (this.kind) {
            case 0:
                return Engine.verifyOffStepActivityStopped(context, value, packageName, list, booleanValue);
            case 1:
                return Engine.verifyOffStepTileDone(context, value, packageName, list, booleanValue);
            default:
                return Engine.verifyOffClientStopped(context, value, packageName, list, booleanValue);
        }
    }
}
