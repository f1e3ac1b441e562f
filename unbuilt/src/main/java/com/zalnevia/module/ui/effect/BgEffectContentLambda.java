/*
 * Captures a modifier, three flags, three callbacks and two ints, and on invoke passes all nine
 * unchanged, plus the two call arguments, to one of two BgEffectKt functions chosen by mode.
 */
package com.zalnevia.module.ui.effect;

import f1.n_2;

import p0.k_2;

public final class BgEffectContentLambda implements m5.e_2 {
    public final int mode;
    /**
     * Named state, but it holds the modifier given as the constructor's first argument.
     */
    public final n_2 state;
    public final boolean enabled;
    public final boolean visible;
    public final boolean selected;
    public final m5.a_2 provider;
    public final m5.e_2 content;
    public final m5.f_2 callback;
    public final int count1;
    public final int count2;

    public BgEffectContentLambda(n_2 modifier, boolean enabled, boolean visible, boolean selected, m5.a_2 provider, m5.e_2 content, m5.f_2 callback, int count1, int count2, int mode) {
        this.mode = mode;
        this.state = modifier;
        this.enabled = enabled;
        this.visible = visible;
        this.selected = selected;
        this.provider = provider;
        this.content = content;
        this.callback = callback;
        this.count1 = count1;
        this.count2 = count2;
    }

    @Override
    public final Object invoke(Object arg, Object arg2) {
        // Mode 0 calls recomposeBgEffect and any other mode calls recomposeBgEffectContent; both
        // receive the same arguments in the same order, so only the target differs.
        switch (this.mode) {
            case 0:
                return BgEffectKt.recomposeBgEffect(this.state, this.enabled, this.visible, this.selected, this.provider, this.content, this.callback, this.count1, this.count2, (k_2) arg, ((Integer) arg2).intValue());
            default:
                return BgEffectKt.recomposeBgEffectContent(this.state, this.enabled, this.visible, this.selected, this.provider, this.content, this.callback, this.count1, this.count2, (k_2) arg, ((Integer) arg2).intValue());
        }
    }
}
