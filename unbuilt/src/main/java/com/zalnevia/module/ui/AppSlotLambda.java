/*
 * Routes a two-argument invoke call to one of two dialog functions and passes along the captured
 * state, source callback and index. Kind 0 goes to clientAdapterDialog, and any other kind goes to
 * selfCheckDialog.
 */
package com.zalnevia.module.ui;

import m5.a_2;
import m5.e_2;
import p0.k_2;

public final class AppSlotLambda implements e_2 {
    public final int kind;
    public final AppState state;
    public final a_2 source;
    public final int index;

    /**
     * The last argument becomes kind and the one before it becomes index. Swapping them picks a
     * different dialog or a different slot.
     */
    public AppSlotLambda(AppState appState, a_2 callback, int i, int i2) {
        this.kind = i2;
        this.state = appState;
        this.source = callback;
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A first argument that is not a k_2, or a second that is not an Integer, throws
        // ClassCastException before the switch is reached.
        k_2 composer = (k_2) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (this.kind) {
            case 0:
                return ClientAdapterDialogKt.clientAdapterDialog(this.state, this.source, this.index, composer, intValue);
            default:
                return SelfCheckDialogKt.selfCheckDialog(this.state, this.source, this.index, composer, intValue);
        }
    }
}
