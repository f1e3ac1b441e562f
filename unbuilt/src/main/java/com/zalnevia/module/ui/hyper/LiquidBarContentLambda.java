/*
 * Captures a provider, a callback, an item list, a modifier and two ints, and on invoke passes all
 * six, plus the two call arguments, to one of five LiquidGlassNavigationBarKt functions chosen by
 * mode. Every target receives identical arguments, so the mode alone decides whether the bar,
 * items, indicator, background or content function is called.
 */
package com.zalnevia.module.ui.hyper;

import f1.n_2;

import java.util.List;

public final class LiquidBarContentLambda implements m5.e_2 {
    public final int mode;
    public final m5.a_2 provider;
    public final m5.c_2 callback;
    public final List items;
    /**
     * Named state, but it holds the modifier passed fourth to the constructor.
     */
    public final n_2 state;
    /**
     * startIndex and count are passed through unchanged; this class never reads them itself.
     */
    public final int startIndex;
    public final int count;

    public LiquidBarContentLambda(m5.a_2 provider, m5.c_2 callback, List list, n_2 modifier, int startIndex, int count, int mode) {
        this.mode = mode;
        this.provider = provider;
        this.callback = callback;
        this.items = list;
        this.state = modifier;
        this.startIndex = startIndex;
        this.count = count;
    }

    @Override
    public final Object invoke(Object arg, Object arg2) {
        // Modes 0 to 3 each have their own case; 4 and any value outside 0 to 3 reach
        // recomposeLiquidBarContent.
        switch (this.mode) {
            case 0:
                return LiquidGlassNavigationBarKt.recomposeLiquidBar(this.provider, this.callback, this.items, this.state, this.startIndex, this.count, (p0.k_2) arg, ((Integer) arg2).intValue());
            case 1:
                return LiquidGlassNavigationBarKt.recomposeLiquidBarItems(this.provider, this.callback, this.items, this.state, this.startIndex, this.count, (p0.k_2) arg, ((Integer) arg2).intValue());
            case 2:
                return LiquidGlassNavigationBarKt.recomposeLiquidBarIndicator(this.provider, this.callback, this.items, this.state, this.startIndex, this.count, (p0.k_2) arg, ((Integer) arg2).intValue());
            case 3:
                return LiquidGlassNavigationBarKt.recomposeLiquidBarBackground(this.provider, this.callback, this.items, this.state, this.startIndex, this.count, (p0.k_2) arg, ((Integer) arg2).intValue());
            default:
                return LiquidGlassNavigationBarKt.recomposeLiquidBarContent(this.provider, this.callback, this.items, this.state, this.startIndex, this.count, (p0.k_2) arg, ((Integer) arg2).intValue());
        }
    }
}
