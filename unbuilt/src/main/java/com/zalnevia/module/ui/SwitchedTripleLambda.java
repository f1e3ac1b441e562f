/*
 * Handles a three-argument b() call in one of three ways set by kind. Kind 0 forwards to
 * searchHeaderSection with a y0_2, kind 1 forwards to settingsSwitchCard with an AppState, and
 * other kinds build an n_2 from the given modifier. The second constructor fixes kind 2 with an
 * a_2 in value.
 */
package com.zalnevia.module.ui;

import f1.n_2;
import m5.a_2;
import m5.f_2;
import p0.f0_2;
import p0.k_2;
import p0.y0_2;
import v.u_2;

public final class SwitchedTripleLambda implements f_2 {
    public final int kind;
    public final Object value;
    public final boolean flag;

    public SwitchedTripleLambda(int i, Object obj, boolean z) {
        this.kind = i;
        this.flag = z;
        this.value = obj;
    }

    public SwitchedTripleLambda(a_2 callback, boolean z) {
        this.kind = 2;
        this.value = callback;
        this.flag = z;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return AppPickerScreenKt.searchHeaderSection(this.flag, (y0_2) this.value, (x.c_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            case 1:
                return MainScreenKt.settingsSwitchCard(this.flag, (AppState) this.value, (u_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            default:
                a_2 callback = (a_2) this.value;
                n_2 modifier = (n_2) obj;
                k_2 composer = (k_2) obj2;
                ((Integer) obj3).intValue();
                f0_2 composerImpl = (f0_2) composer;
                // V with a fixed key runs first and p(false) runs just before the return. Any
                // change between them must keep both calls in place.
                composerImpl.V(-196777734);
                // Reads the long field a of the o0.e1_2 that j returns for o0.f1_2.a.
                long value = ((o0.e1_2) composerImpl.j(o0.f1_2.a)).a;
                // Using | rather than || makes e, f and g all run on every call, even after one
                // has returned true.
                boolean changed = composerImpl.e(value) | composerImpl.f(callback);
                boolean z = this.flag;
                boolean changed2 = changed | composerImpl.g(z);
                // Rebuilds the remembered modifier lambda when the color, callback or flag changes
                Object rememberedValue = composerImpl.K();
                if (changed2 || rememberedValue == p0.j_2.a) {
                    rememberedValue = new o0.e_2(value, callback, z);
                    composerImpl.f0(rememberedValue);
                }
                // j1.f_2.e applies the remembered c_2 to the incoming modifier, and that result is
                // what gets returned.
                n_2 composed = j1.f_2.e(modifier, (m5.c_2) rememberedValue);
                composerImpl.p(false);
                return composed;
        }
    }
}
