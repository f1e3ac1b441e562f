/*
 * Supplies a result from a() using a captured flag and an inner callback. Kinds 0 and 1 hand both
 * to MainScreenKt functions, and other kinds run inner only when flag is true.
 */
package com.zalnevia.module.ui;

import m5.a_2;

public final class BoolSupplier implements a_2 {
    public final int kind;
    public final boolean flag;
    public final a_2 inner;

    public BoolSupplier(boolean z, a_2 callback, int i) {
        this.kind = i;
        this.flag = z;
        this.inner = callback;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return MainScreenKt.settingsGroupToggle(this.inner, this.flag);
            case 1:
                return MainScreenKt.appToggleAction(this.inner, this.flag);
            default:
                if (this.flag) {
                    this.inner.a();
                }
                // Returns y4.m_2.a whether or not inner ran, so any value from inner is dropped.
                return y4.m_2.a;
        }
    }
}
