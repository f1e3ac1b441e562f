/*
 * Given a k_2 and an Integer, kind 0 forwards the captured y0_2 to aboutPageSection. Any other
 * kind draws the e_2 content held in that y0_2 through o_2.b, using a remembered c_2.
 */
package com.zalnevia.module.ui;

import g2.b1_2;

import g3.o_2;

import m5.c_2;
import m5.e_2;

import o2.n_2;

import p0.f0_2;
import p0.k_2;
import p0.y0_2;

public final class StateContentLambda implements e_2 {
    public final int kind;
    public final y0_2 state;

    public StateContentLambda(y0_2 mutableFlag, int i) {
        this.kind = i;
        this.state = mutableFlag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        k_2 composer = (k_2) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (this.kind) {
            case 0:
                return MainScreenKt.aboutPageSection(this.state, composer, intValue);
            default:
                // shouldCompose is false only when the low two bits are exactly 2. For example, an
                // Integer of 2 or 6 gives false, while 0, 1 or 3 give true; changedBit keeps bit
                // 0.
                boolean shouldCompose = (intValue & 3) != 2;
                int changedBit = intValue & 1;
                f0_2 composerImpl = (f0_2) composer;
                // Draws the content held in the state, or skips when recomposition is not needed
                if (composerImpl.N(changedBit, shouldCompose)) {
                    Object rememberedValue = composerImpl.K();
                    // When K() yields the p0.j_2.a marker, a new b1_2(11) is built and passed to
                    // f0 before it is used.
                    if (rememberedValue == p0.j_2.a) {
                        rememberedValue = new b1_2(11);
                        composerImpl.f0(rememberedValue);
                    }
                    c_2 modifierBlock = (c_2) rememberedValue;
                    // The value held in the y0_2 must be an e_2, or this cast throws
                    // ClassCastException.
                    o_2.b(n_2.b(f1.k_2.a, modifierBlock), (e_2) this.state.getValue(), composer, 0);
                } else {
                    composerImpl.Q();
                }
                return y4.m_2.a;
        }
    }
}
