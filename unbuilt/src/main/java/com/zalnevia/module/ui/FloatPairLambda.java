/*
 * Captures two floats and uses them in one of three ways chosen by the selector: passed to
 * aboutPageGraphics, or written into an h2.v1_2 as a named entry with two d3.f_2 properties.
 */
package com.zalnevia.module.ui;

import h2.m2_2;

public final class FloatPairLambda implements m5.c_2 {
    public final int selector;
    public final float firstValue;
    public final float secondValue;

    public FloatPairLambda(float firstValue, float secondValue, int selector) {
        this.selector = selector;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.selector) {
            case 0:
                return MainScreenKt.aboutPageGraphics(this.firstValue, this.secondValue, (m1.c0_2) p1);
            case 1:
                {
                    h2.v1_2 info = (h2.v1_2) p1;
                    // Selector 1 records the pair as x and y under "offset".
                    info.a = "offset";
                    m2_2 properties = info.c;
                    // Properties are added in a fixed order, with the first value before the
                    // second.
                    properties.a(new d3.f_2(this.firstValue), "x");
                    properties.a(new d3.f_2(this.secondValue), "y");
                    return y4.m_2.a;
                }
            // Any selector other than 0 or 1 records the pair under "padding", with firstValue as
            // horizontal and secondValue as vertical.
            default:
                {
                    h2.v1_2 info = (h2.v1_2) p1;
                    info.a = "padding";
                    m2_2 properties = info.c;
                    properties.a(new d3.f_2(this.firstValue), "horizontal");
                    properties.a(new d3.f_2(this.secondValue), "vertical");
                    return y4.m_2.a;
                }
        }
    }
}
