/*
 * Defers one of three actions until a() is called, chosen by kind. Kind 0 forwards an AppState, an
 * AppInfo and a flag to AppPickerScreenKt.toggleAppSelectionOptionalConfirm, and kind 1 forwards
 * to MainScreenKt.toggleSwitchChanged. Any other kind may remove a key from a map held by a
 * g4.e_2.
 */
package com.zalnevia.module.ui;

import com.zalnevia.module.apps.AppInfo;

public final class AppPickerTaskRunner implements m5.a_2 {
    public final int kind;
    public final boolean enabled;
    public final Object target;
    public final Object context;

    public AppPickerTaskRunner(AppState state, AppInfo app, boolean selected) {
        this.kind = 0;
        this.context = state;
        this.target = app;
        this.enabled = selected;
    }

    public AppPickerTaskRunner(int i, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.enabled = z;
        this.context = obj;
        this.target = obj2;
    }

    @Override
    public final Object a() {
        Object result;
        switch (this.kind) {
            case 0:
                result = AppPickerScreenKt.toggleAppSelectionOptionalConfirm((AppState) this.context, (AppInfo) this.target, this.enabled);
                break;
            case 1:
                result = MainScreenKt.toggleSwitchChanged(this.enabled, (v1.a_2) this.context, (m5.a_2) this.target);
                break;
            default:
                boolean z = this.enabled;
                g4.e_2 holder = (g4.e_2) this.context;
                String msg = (String) this.target;
                // When enabled is false nothing is removed. When it is true, msg is removed from
                // lock.d while lock.c's monitor is held, and the removed value is dropped. Both
                // paths return y4.m_2.a.
                if (z) {
                    i4.b_2 lock = holder.a;
                    synchronized (lock.c) {
                        g4.d_2 runnable = (g4.d_2) lock.d.remove(msg);
                    }
                }
                result = y4.m_2.a;
                break;
        }
        return result;
    }
}
