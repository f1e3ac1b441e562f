/*
 * Reads an int from a z.z_2 each time a() is called and returns it boxed, with kind choosing how.
 * Kinds 0 and 1 go through MainScreenKt, kinds 2, 3 and any unlisted value return l(), and kinds 4
 * and 5 compute the value from the state's fields.
 */
package com.zalnevia.module.ui;

import z.t_2;

public final class MainScreenIndexSupplier implements m5.a_2 {
    public final int kind;
    public final z.z_2 state;

    public MainScreenIndexSupplier(z.z_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return Integer.valueOf(MainScreenKt.pagerPageIndex(this.state));
            case 1:
                return Integer.valueOf(MainScreenKt.pagerTargetPage(this.state));
            case 2:
                return Integer.valueOf(this.state.l());
            case 3:
                return Integer.valueOf(this.state.l());
            case 4:
                z.z_2 state = this.state;
                return state.k.c() ? state.r_3.g() : state.d.b.g();
            case 5:
                z.z_2 state2 = this.state;
                p0.f1_2 queued = state2.q;
                boolean targetConfirmed = state2.k.c();
                t_2 targetState = state2.d;
                // If k.c() is false, b's value is used. Otherwise a q other than -1 wins. If q is
                // -1, e or e+1 (by D) is used when the absolute c value reaches the threshold,
                // else b. Every result passes through j. Example: m() = 1000 and N(...) = 56 give
                // min(56, 500) / 1000 = 0.056, so 0.1 reaches it.
                if (!targetConfirmed) {
                    return Integer.valueOf(state2.j(targetState.b.g()));
                }
                if (queued.g() != -1) {
                    return Integer.valueOf(state2.j(queued.g()));
                }
                float progress = Math.abs(targetState.c.g());
                float threshold = Math.abs(Math.min(state2.n_3.N(z.c0_2.a), state2.m() / 2.0f) / state2.m());
                return Integer.valueOf(state2.j(progress >= threshold ? ((Boolean) state2.D.getValue()).booleanValue() ? state2.e + 1 : state2.e : targetState.b.g()));
            default:
                return Integer.valueOf(this.state.l());
        }
    }
}
