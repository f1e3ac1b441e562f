/*
 * Reads or acts on the value held by one captured y0_2 each time a() is called, with kind choosing
 * the step. Kinds 0 to 9 pass the y0_2 itself to MainScreenKt or SelfCheckDialogKt. Higher kinds
 * call getValue() and cast the result, so each caller must pair a kind with a y0_2 that holds the
 * matching type.
 */
package com.zalnevia.module.ui;

import e2.s_2;
import m5.a_2;
import p0.y0_2;
import x.i_2;
import y.a0_2;

public final class StateSupplier2 implements a_2 {
    public final int kind;
    public final y0_2 source;

    public StateSupplier2(y0_2 mutableFlag, int i) {
        this.kind = i;
        this.source = mutableFlag;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return MainScreenKt.mainScreenContent(this.source);
            case 1:
                return MainScreenKt.mainScreenAction(this.source);
            case 2:
                return MainScreenKt.onMainAction(this.source);
            case 3:
                return MainScreenKt.onLogAction(this.source);
            case 4:
                return MainScreenKt.onSettingsAction(this.source);
            case 5:
                return MainScreenKt.aboutPageCallback(this.source);
            case 6:
                return MainScreenKt.aboutPageContent(this.source);
            case 7:
                return MainScreenKt.onAboutAction(this.source);
            case 8:
                return MainScreenKt.onMainClick(this.source);
            case 9:
                return SelfCheckDialogKt.hideSelfCheckResult(this.source);
            case 10:
                // Unboxing throws NullPointerException if the held Boolean is null. Otherwise the
                // same Boolean object is returned, and kind 13 behaves the same way.
                Boolean bool = (Boolean) this.source.getValue();
                bool.booleanValue();
                return bool;
            case 11:
                // Kinds 11 and 17 skip a null callback and return y4.m_2.a in either case.
                a_2 callback = (a_2) this.source.getValue();
                if (callback != null) {
                    callback.a();
                }
                return y4.m_2.a;
            case 12:
                ((a_2) this.source.getValue()).a();
                return y4.m_2.a;
            case 13:
                Boolean bool2 = (Boolean) this.source.getValue();
                bool2.booleanValue();
                return bool2;
            case 14:
                // Kinds 14, 15 and 16 return the held s_2 when it is non-null. When it is null,
                // they call u.a_2.d with the message and then throw j4.c_2.
                s_2 layoutStyle = (s_2) this.source.getValue();
                if (layoutStyle != null) {
                    return layoutStyle;
                }
                u.a_2.d("Required value was null.");
                throw new j4.c_2();
            case 15:
                s_2 layoutStyle2 = (s_2) this.source.getValue();
                if (layoutStyle2 != null) {
                    return layoutStyle2;
                }
                u.a_2.d("Required value was null.");
                throw new j4.c_2();
            case 16:
                s_2 layoutStyle3 = (s_2) this.source.getValue();
                if (layoutStyle3 != null) {
                    return layoutStyle3;
                }
                u.a_2.d("Required value was null.");
                throw new j4.c_2();
            case 17:
                a_2 callback2 = (a_2) this.source.getValue();
                if (callback2 != null) {
                    callback2.a();
                }
                return y4.m_2.a;
            case 18:
                a_2 callback3 = (a_2) this.source.getValue();
                if (callback3 != null) {
                    callback3.a();
                }
                // Unlike kind 17, this branch returns Boolean.TRUE, both after running the
                // callback and when the callback is null.
                return Boolean.TRUE;
            case 19:
                // Builds a fresh i_2 around the held c_2 on every call.
                return new i_2((m5.c_2) this.source.getValue());
            default:
                // Kind 20, and any higher or negative kind, runs the held a_2 and casts its result
                // to a0_2. A result of another type throws ClassCastException.
                return (a0_2) ((a_2) this.source.getValue()).a();
        }
    }
}
