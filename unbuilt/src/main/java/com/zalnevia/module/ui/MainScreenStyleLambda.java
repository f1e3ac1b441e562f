/*
 * Holds four long values, a p0.m2_2 and a width. On each invoke it passes them, with the argument
 * cast to o1.e_2, to MainScreenKt.aboutBackground and returns its result.
 */
package com.zalnevia.module.ui;

import p0.m2_2;

public final class MainScreenStyleLambda implements m5.c_2 {
    public final long startColor;
    public final long endColor;
    public final long borderColor;
    public final long fillColor;
    public final m2_2 animatedState;
    public final float width;

    /**
     * animatedState is declared as n.e0_2 but stored in a p0.m2_2 field, so this assignment
     * compiles only while n.e0_2 is a subtype of p0.m2_2.
     */
    public MainScreenStyleLambda(long startColor, long endColor, long borderColor, long fillColor, n.e0_2 animatedState, float width) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.animatedState = animatedState;
        this.width = width;
    }

    @Override
    public final Object invoke(Object obj) {
        float f = this.width;
        o1.e_2 drawer = (o1.e_2) obj;
        return MainScreenKt.aboutBackground(startColor, endColor, borderColor, fillColor, animatedState, f, drawer);
    }
}
