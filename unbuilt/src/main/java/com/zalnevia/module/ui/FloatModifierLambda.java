/*
 * Captures one float and, on invoke, either passes it with the argument to aboutPageGraphicsLayer
 * for selector 0, or, for any other selector, fills the h2.v1_2 argument with the name "padding"
 * and the value wrapped in d3.f_2.
 */
package com.zalnevia.module.ui;

public final class FloatModifierLambda implements m5.c_2 {
    public final int selector;
    public final float value;

    public FloatModifierLambda(float value, int selector) {
        this.selector = selector;
        this.value = value;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.selector) {
            case 0:
                return MainScreenKt.aboutPageGraphicsLayer(this.value, (m1.c0_2) p1);
            default:
                {
                    h2.v1_2 info = (h2.v1_2) p1;
                    info.a = "padding";
                    info.b = new d3.f_2(this.value);
                    return y4.m_2.a;
                }
        }
    }
}
