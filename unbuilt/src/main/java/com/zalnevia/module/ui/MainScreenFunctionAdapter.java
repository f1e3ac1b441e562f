/*
 * Wraps a one-argument delegate and, in invoke, applies one of eight adaptations to it, chosen by
 * kind. Some branches return the delegate's result, others call it for its effect and return
 * y4.m_2.a, and two return fixed values for null input.
 */
package com.zalnevia.module.ui;

import r4.p_2;

public final class MainScreenFunctionAdapter implements m5.c_2 {
    public final int kind;
    public final m5.c_2 delegate;

    public MainScreenFunctionAdapter(m5.c_2 delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return MainScreenKt.ruleConflictText(this.delegate, (String) obj);
            case 1:
                // The delegate runs first. Then, under the d1.o_2.c lock, the shared d1.o_2.d is
                // replaced by d.e(result.g()), so concurrent callers replace it one at a time.
                d1.m_2 ev = (d1.m_2) obj;
                d1.g_2 result = (d1.g_2) this.delegate.invoke(ev);
                synchronized (d1.o_2.c) {
                    d1.o_2.d = d1.o_2.d.e(result.g());
                }
                return result;
            case 2:
                long packed = ((d3.l_2) obj).a;
                // Only the low 32 bits of the packed long are passed, as an int. For example,
                // 0x0000000500000003 yields 3.
                this.delegate.invoke((int) (packed & 0xFFFFFFFFL));
                return y4.m_2.a;
            case 3:
                m5.c_2 function = this.delegate;
                o1.c_2 contentDrawScope = (o1.c_2) obj;
                function.invoke(contentDrawScope);
                g2.f0_2 drawScope = (g2.f0_2) contentDrawScope;
                drawScope.f();
                return y4.m_2.a;
            case 4:
                return this.delegate.invoke((Long) obj);
            case 5:
                g2.b2_2 node = (g2.b2_2) obj;
                if (node instanceof p.g0_2) {
                    p.f0_2 event = ((p.g0_2) node).d;
                    // A p.g0_2 whose d is null returns true without calling the delegate. Any
                    // other node type throws IllegalStateException.
                    if (event == null) {
                        return true;
                    }
                    boolean handled = (Boolean) this.delegate.invoke(event);
                    return handled;
                }
                throw new IllegalStateException("Node is not a GestureNode instance");
            case 6:
                u4.b_2 scheme = (u4.b_2) obj;
                // Stays at 50.0 when scheme is null or the delegate returns null. Otherwise the
                // returned p_2 computes the value from scheme.
                double threshold = 50.0;
                if (scheme != null) {
                    p_2 metric = (p_2) this.delegate.invoke(scheme);
                    if (metric != null) {
                        threshold = metric.a(scheme);
                    }
                }
                return threshold;
            default:
                h2.v1_2 info = (h2.v1_2) obj;
                info.a = "offset";
                info.c.a(this.delegate, "offset");
                return y4.m_2.a;
        }
    }
}
