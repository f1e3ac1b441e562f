/*
 * Defers a call to one of five MainScreenKt functions until a() runs, each taking only the stored
 * function. Kinds 0 to 3 pick appItemRow, mainScreenItemAction, settingsReset and settingsDismiss,
 * and any other kind picks appsItemAction.
 */
package com.zalnevia.module.ui;

public final class MainScreenSupplier implements m5.a_2 {
    public final int kind;
    public final m5.c_2 source;

    public MainScreenSupplier(m5.c_2 function1, int kind) {
        this.kind = kind;
        this.source = function1;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return MainScreenKt.appItemRow(this.source);
            case 1:
                return MainScreenKt.mainScreenItemAction(this.source);
            case 2:
                return MainScreenKt.settingsReset(this.source);
            case 3:
                return MainScreenKt.settingsDismiss(this.source);
            default:
                return MainScreenKt.appsItemAction(this.source);
        }
    }
}
