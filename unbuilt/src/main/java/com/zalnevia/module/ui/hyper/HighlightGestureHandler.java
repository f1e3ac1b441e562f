/*
 * Captures one long and, by mode, hands it to one of three tint functions, uses it in a d0.a_2
 * drawing call, records it in a gesture.f0_2 entry, or passes it to a waiting frame callback whose
 * result resumes a continuation.
 */
package com.zalnevia.module.ui.hyper;

import gesture.f0_2;

import o2.x_2;

import p0.b_2;

public final class HighlightGestureHandler implements m5.c_2 {
    public final int mode;
    /**
     * The same long serves every mode: a tint input in modes 0 to 2, an m1.m_2 argument in mode 3,
     * a gesture.f0_2 field in mode 4 and the onFrame argument otherwise.
     */
    public final long timeMillis;

    public HighlightGestureHandler(int mode, long timeMillis) {
        this.mode = mode;
        this.timeMillis = timeMillis;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                return BackdropKt.drawBackdropTint(this.timeMillis, (o1.c_2) obj);
            case 1:
                return LiquidGlassNavigationBarKt.drawIndicatorTint(this.timeMillis, (o1.e_2) obj);
            case 2:
                return LiquidGlassNavigationBarKt.drawBarTint(this.timeMillis, (o1.e_2) obj);
            case 3:
                j1.c_2 canvasScope = (j1.c_2) obj;
                // Half of the width packed in the upper 32 bits of the size
                float halfWidth = Float.intBitsToFloat((int) (canvasScope.d.a() >> 32)) / 2.0f;
                return canvasScope.f(new d0.a_2(halfWidth, m6.a_2.p(canvasScope, halfWidth), new m1.m_2(5, this.timeMillis)));
            case 4:
                ((x_2) obj).a(o0.g0_2.c, new f0_2(d0.e0_2.Cursor, this.timeMillis, o0.e0_2.Middle, true));
                return y4.m_2.a;
            default:
                long time = this.timeMillis;
                b_2 frameAwaiter = (b_2) obj;
                m5.c_2 onFrame = frameAwaiter.b;
                // Resume the waiting continuation with the frame callback's result or failure
                if (onFrame != null) {
                    w5.g_2 continuation = frameAwaiter.a;
                    if (continuation != null) {
                        Object result;
                        try {
                            result = onFrame.invoke(time);
                        } catch (Throwable th) {
                            result = s.b_2.m(th);
                        }
                        continuation.resumeWith(result);
                    }
                }
                return y4.m_2.a;
        }
    }
}
