/*
 * Holds a Context and an AppState and, when a() is called, hands both to one of four main-screen
 * or self-check actions chosen by the selector.
 */
package com.zalnevia.module.ui;

import android.content.Context;

public final class ContextStateSupplier implements m5.a_2 {
    public final int selector;
    public final Context context;
    public final AppState state;

    /**
     * This constructor always sets selector 2, so a() runs SelfCheckDialogKt.recheckDiagnostics.
     */
    public ContextStateSupplier(Context context, AppState state) {
        this.selector = 2;
        this.context = context;
        this.state = state;
    }

    @Override
    public final Object a() {
        switch (this.selector) {
            case 0:
                return MainScreenKt.openLsposed(this.context, this.state);
            case 1:
                return SelfCheckDialogKt.logAction(this.context, this.state);
            case 2:
                return SelfCheckDialogKt.recheckDiagnostics(this.context, this.state);
            default:
                return SelfCheckDialogKt.copyReport(this.context, this.state);
        }
    }

    /**
     * Takes state before context, the reverse of the other constructor; any selector above 2
     * reaches copyReport.
     */
    public ContextStateSupplier(AppState state, Context context, int selector) {
        this.selector = selector;
        this.state = state;
        this.context = context;
    }
}
