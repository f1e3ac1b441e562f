/*
 * Stores five untyped values and a mode, and on invoke casts them for one of three targets: mode 0
 * calls MainScreenKt.mainScreenBody, mode 1 calls IslandUiKt.islandTopBarContent, and any other
 * mode emits a node inline around two content callbacks. What each field holds depends on the
 * mode.
 */
package com.zalnevia.module.ui;

import com.zalnevia.module.ui.hyper.IslandUiKt;

import java.util.List;

import p0.m1_2;
import p0.q_2;
import p0.y0_2;

public final class SwitchableScreenLambda implements m5.e_2 {
    public final int mode;
    public final Object state;
    public final Object payload;
    public final y4.c_2 content;
    public final Object theme;
    public final Object provider;

    /**
     * The parameter order puts provider before content and theme; a value of the wrong type is
     * accepted here and only fails at invoke, as a ClassCastException.
     */
    public SwitchableScreenLambda(Object state, Object payload, Object provider, y4.c_2 content, Object theme, int mode) {
        this.mode = mode;
        this.state = state;
        this.payload = payload;
        this.provider = provider;
        this.content = content;
        this.theme = theme;
    }

    /**
     * Fixes mode 2, so these typed values reach the default branch, which casts them back to the
     * same types.
     */
    public SwitchableScreenLambda(f1.n_2 state, y0_2 payload, z0.e_2 content, k0.c_2 theme, m5.a_2 provider) {
        this.mode = 2;
        this.state = state;
        this.payload = payload;
        this.content = content;
        this.theme = theme;
        this.provider = provider;
    }

    @Override
    public final Object invoke(Object arg, Object arg1) {
        switch (this.mode) {
            case 0:
                return MainScreenKt.mainScreenBody((AppState) this.state, (z.z_2) this.payload, (m5.a_2) this.provider, (m5.c_2) this.content, (List) this.theme, (p0.k_2) arg, ((Integer) arg1).intValue());
            case 1:
                return IslandUiKt.islandTopBarContent((m5.e_2) this.state, (String) this.payload, (String) this.provider, (m5.f_2) this.content, (g6.k2_2) this.theme, (p0.k_2) arg, ((Integer) arg1).intValue());
            default:
                f1.n_2 modifier = (f1.n_2) this.state;
                y0_2 mutableState = (y0_2) this.payload;
                z0.e_2 actionSink = (z0.e_2) this.content;
                k0.c_2 contentDisplay = (k0.c_2) this.theme;
                m5.a_2 callback = (m5.a_2) this.provider;
                p0.k_2 composer = (p0.k_2) arg;
                int intValue = ((Integer) arg1).intValue();
                // Flags whose low two bits are 2 pass false to N, and any other low bits pass
                // true; if N returns false the whole body is skipped and Q() runs instead.
                boolean changed = (intValue & 3) != 2;
                p0.f0_2 composerImpl = (p0.f0_2) composer;
                if (composerImpl.N(intValue & 1, changed)) {
                    Object remembered = composerImpl.K();
                    // When K() returns the marker p0.j_2.a, a StateUpdateLambda with mode 10 over
                    // mutableState is built and passed to f0; any other result is reused as it is.
                    if (remembered == p0.j_2.a) {
                        remembered = new StateUpdateLambda(mutableState, 10);
                        composerImpl.f0(remembered);
                    }
                    f1.n_2 updatedModifier = e2.e_2.m(modifier, (m5.c_2) remembered);
                    e2.m0_2 measurePolicy = v.m_2.d(f1.c_2.d, true);
                    // Long.hashCode folds T to an int as its high word XOR its low word; for
                    // example 0x100000002 gives 1 ^ 2 = 3.
                    int hashCode = Long.hashCode(composerImpl.T);
                    m1_2 localMap = composerImpl.l();
                    f1.n_2 materialized = f1.a_2.c(updatedModifier, composer);
                    // Emit the layout node and fill in its policy, locals, key hash and modifier
                    composerImpl.Y();
                    if (composerImpl.S) {
                        composerImpl.k();
                    } else {
                        composerImpl.i0();
                    }
                    q_2.z(measurePolicy, g2.d_2.d, composer);
                    q_2.z(localMap, g2.d_2.c, composer);
                    q_2.z(hashCode, g2.d_2.e, composer);
                    q_2.v(composer);
                    q_2.z(materialized, g2.d_2.b, composer);
                    // The two children run only after the node's values are written, actionSink
                    // with flags 0 and then contentDisplay with callback and 6; p(true) runs only
                    // after both.
                    actionSink.invoke(composer, 0);
                    contentDisplay.b(callback, composer, 6);
                    composerImpl.p(true);
                } else {
                    composerImpl.Q();
                }
                return y4.m_2.a;
        }
    }
}
