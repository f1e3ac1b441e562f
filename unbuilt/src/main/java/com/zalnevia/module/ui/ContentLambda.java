/*
 * Wraps an int index, a selector and an untyped content object into a two-argument invoke that
 * renders content for that index. Selectors 0 to 2 forward to screen and island helpers, and 3 and
 * 4 call library routines and return y4.m_2.a. Selector 5 and the default path both map a global
 * index to an interval and call that interval's item content with the local offset. The real type
 * of content depends on the selector, so a mismatched pair fails with ClassCastException only when
 * invoke runs.
 */
package com.zalnevia.module.ui;

import com.zalnevia.module.ui.hyper.IslandUiKt;

import d1.y_2;

import p0.q_2;

import z.s_2;

public final class ContentLambda implements m5.e_2 {
    public final int selector;
    public final Object content;
    public final int index;

    public ContentLambda(int index, int selector, Object content) {
        this.selector = selector;
        this.content = content;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.selector) {
            case 0:
                return MainScreenKt.callbackRowContent((m5.a_2) this.content, this.index, (p0.k_2) p1, (Integer) p2);
            case 1:
                return IslandUiKt.islandIcon((t1.f_2) this.content, this.index, (p0.k_2) p1, (Integer) p2);
            case 2:
                return IslandUiKt.islandText((String) this.content, this.index, (p0.k_2) p1, (Integer) p2);
            case 3:
                // Here the index is passed as the last argument, while q_2.B receives the constant
                // 1.
                d0.d_2.b((f1.n_2) this.content, (p0.k_2) p1, q_2.B(1), this.index);
                return y4.m_2.a;
            case 4:
                // Here the index itself is or'ed with 1 before q_2.B, so its lowest bit is always
                // set; index 4 becomes 5.
                m2.d_2.c((t.j_2) this.content, (p0.k_2) p1, q_2.B(this.index | 1));
                return y4.m_2.a;
            case 5:
                {
                    x.j_2 provider = (x.j_2) this.content;
                    p0.k_2 composer = (p0.k_2) p1;
                    int changed = (Integer) p2;
                    // shouldCompose is false only when the low two bits of changed equal 2:
                    // changed 6 (binary 110) gives false, and changed 7 gives true.
                    boolean shouldCompose = (changed & 3) != 2;
                    p0.f0_2 composerImpl = (p0.f0_2) composer;
                    // When N returns false, the else branch calls Q and nothing is emitted.
                    if (composerImpl.N(changed & 1, shouldCompose)) {
                        y_2 intervals = provider.b.b;
                        int index = this.index;
                        // b(index) returns the interval that holds the global index; for example,
                        // index 7 in an interval starting at 5 gives local index 2.
                        y.n_2 interval = intervals.b(index);
                        // Index relative to the start of the interval
                        int localIndex = index - interval.a;
                        ((x.h_2) interval.c).c.invoke(provider.c, Integer.valueOf(localIndex), composer, Integer.valueOf(0));
                    } else {
                        composerImpl.Q();
                    }
                    return y4.m_2.a;
                }
            default:
                {
                    z.o_2 provider = (z.o_2) this.content;
                    p0.k_2 composer = (p0.k_2) p1;
                    int changed = (Integer) p2;
                    boolean shouldCompose = (changed & 3) != 2;
                    p0.f0_2 composerImpl = (p0.f0_2) composer;
                    if (composerImpl.N(changed & 1, shouldCompose)) {
                        // Same lookup as case 5, but the intervals come from k(), and the item
                        // content comes from field b of z.j_2, called with s_2.a as its first
                        // argument.
                        y_2 intervals = provider.b.k();
                        int index = this.index;
                        y.n_2 interval = intervals.b(index);
                        int localIndex = index - interval.a;
                        m5.g_2 itemContent = ((z.j_2) interval.c).b;
                        Integer boxedIndex = localIndex;
                        Integer boxedChanged = 0;
                        itemContent.invoke(s_2.a, boxedIndex, composer, boxedChanged);
                    } else {
                        composerImpl.Q();
                    }
                    return y4.m_2.a;
                }
        }
    }

    /**
     * Fixes selector 3; the middle int is ignored, and index becomes the final argument to
     * d0.d_2.b.
     */
    public ContentLambda(f1.n_2 content, int unused, int index) {
        this.selector = 3;
        this.content = content;
        this.index = index;
    }
}
