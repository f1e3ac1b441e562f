/*
 * Carries one of two calls that each take a k_2 and an Integer. The first constructor sets kind 0
 * and forwards to screenOffMinutesDialog. The second sets kind 1 and forwards to
 * BackdropKt.backdrop.
 */
package com.zalnevia.module.ui;

import com.zalnevia.module.ui.hyper.BackdropKt;

import f1.n_2;

import m5.a_2;
import m5.c_2;
import m5.e_2;

import p0.k_2;

public final class ScreenPairLambda implements e_2 {
    public final int kind;
    public final int index;
    /**
     * Holds a c_2 for kind 0 and an n_2 for kind 1. The invoke method casts it according to kind.
     */
    public final Object modifier;
    /**
     * Holds an a_2 for kind 0 and an e_2 for kind 1. Both are accepted by the declared y4.c_2
     * type.
     */
    public final y4.c_2 content;
    public final int flags;

    /**
     * The leading int becomes index. The two constructors place index at different positions
     * relative to modifier and content.
     */
    public ScreenPairLambda(int n, c_2 modifier, a_2 content, int flags) {
        this.kind = 0;
        this.index = n;
        this.modifier = modifier;
        this.content = content;
        this.flags = flags;
    }

    public ScreenPairLambda(n_2 modifier, e_2 content, int index, int flags) {
        this.kind = 1;
        this.modifier = modifier;
        this.content = content;
        this.index = index;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                k_2 com = (k_2) obj;
                int intValue = ((Integer) obj2).intValue();
                return MainScreenKt.screenOffMinutesDialog(this.index, (c_2) this.modifier, (a_2) this.content, this.flags, com, intValue);
            default:
                k_2 com2 = (k_2) obj;
                int intValue2 = ((Integer) obj2).intValue();
                return BackdropKt.backdrop((n_2) this.modifier, (e_2) this.content, this.index, this.flags, com2, intValue2);
        }
    }
}
