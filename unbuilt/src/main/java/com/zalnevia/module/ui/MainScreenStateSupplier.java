/*
 * Defers a call that takes the stored AppState and y0_2 until a() runs. Kind 0 calls
 * MainScreenKt.onSettingsToggle, kind 1 calls MainScreenKt.mainScreenAction, and any other kind
 * calls SelfCheckDialogKt.runSelfCheck, returning its result.
 */
package com.zalnevia.module.ui;

import p0.y0_2;

public final class MainScreenStateSupplier implements m5.a_2 {
    public final int kind;
    public final com.zalnevia.module.ui.AppState state;
    public final y0_2 holder;

    public MainScreenStateSupplier(com.zalnevia.module.ui.AppState state, y0_2 flag, int kind) {
        this.kind = kind;
        this.state = state;
        this.holder = flag;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return MainScreenKt.onSettingsToggle(this.state, this.holder);
            case 1:
                return MainScreenKt.mainScreenAction(this.state, this.holder);
            default:
                return SelfCheckDialogKt.runSelfCheck(this.state, this.holder);
        }
    }
}
