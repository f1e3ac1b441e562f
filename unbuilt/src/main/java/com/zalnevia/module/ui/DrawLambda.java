/*
 * Implements a one-argument invoke with two behaviours: selector 0 builds the SSID rule list from
 * a Set, a flag, an AppState and a Context, while every other selector draws a target on the draw
 * scope passed in. The three Object fields change type with the selector, so callers must pair
 * them correctly or the casts throw.
 */
package com.zalnevia.module.ui;

import android.content.Context;

import java.util.Set;

import x.p_2;

public final class DrawLambda implements m5.c_2 {
    public final int selector;
    public final Object first;
    public final boolean flag;
    public final Object second;
    public final Object third;

    public DrawLambda(Object first, boolean flag, Object second, Object third, int selector) {
        this.selector = selector;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.selector) {
            case 0:
                return MainScreenKt.ssidRuleList((Set) this.first, this.flag, (AppState) this.second, (Context) this.third, (p_2) p1);
            default:
                {
                    m5.a_2 visible = (m5.a_2) this.first;
                    m1.e0_2 drawTarget = (m1.e0_2) this.second;
                    m1.m_2 drawStyle = (m1.m_2) this.third;
                    g2.f0_2 drawScope = (g2.f0_2) (o1.c_2) p1;
                    // f() runs before the visibility check, so it is called on every invoke, even
                    // when nothing is drawn.
                    drawScope.f();
                    o1.b_2 canvasScope = drawScope.d;
                    // visible is read again on each draw, so the output follows its current value;
                    // a null Boolean here throws on unboxing.
                    if ((Boolean) visible.a()) {
                        if (this.flag) {
                            // On the flagged path, r is called with -1 and 1 and the value from
                            // l0() before the draw.
                            long center = canvasScope.l0();
                            c1.j_2 drawContext = canvasScope.e;
                            // The value from o() is saved so the finally block can restore it with
                            // z, and d().n() is matched by d().k() even if drawing throws.
                            long previousSize = drawContext.o();
                            drawContext.d().n();
                            try {
                                ((a2.c0_2) drawContext.a).r(-1.0F, 1.0F, center);
                                o1.e_2.G0(drawScope, drawTarget, 0L, 0.0F, drawStyle, 0, 46);
                            } finally {
                                drawContext.d().k();
                                drawContext.z(previousSize);
                            }
                        } else {
                            // Issues the same G0 call as the flagged path, without the r call
                            // before it.
                            o1.e_2.G0(drawScope, drawTarget, 0L, 0.0F, drawStyle, 0, 46);
                        }
                    }
                    return y4.m_2.a;
                }
        }
    }
}
