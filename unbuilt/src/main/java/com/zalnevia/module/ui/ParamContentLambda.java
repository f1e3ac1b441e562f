/*
 * Holds an int index, a selector and two untyped values, and on invoke routes them to one of nine
 * calls: two MainScreenKt rows, plus seven library calls that return y4.m_2.a. The casts applied
 * to first and second depend on the selector, so an instance works only with values of the types
 * its selector expects.
 */
package com.zalnevia.module.ui;

import com.zalnevia.module.RuleConflict;

import p0.q1_2;
import p0.q_2;

import y.a0_2;

public final class ParamContentLambda implements m5.e_2 {
    public final int selector;
    public final Object first;
    public final Object second;
    public final int index;

    public ParamContentLambda(int index, int selector, Object first, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.selector) {
            case 0:
                return MainScreenKt.ruleConflictRow((RuleConflict) this.first, (m5.c_2) this.second, this.index, (p0.k_2) p1, (Integer) p2);
            case 1:
                return MainScreenKt.settingsSearchField((String) this.first, (m5.c_2) this.second, this.index, (p0.k_2) p1, (Integer) p2);
            case 2:
                {
                    // The index is or'ed with 1 before q_2.B, so index 2 becomes 3.
                    int flags = q_2.B(this.index | 1);
                    ((n.f1_2) this.first).a(this.second, (p0.k_2) p1, flags);
                    return y4.m_2.a;
                }
            case 3:
                q_2.a((q1_2) this.first, (z0.e_2) this.second, (p0.k_2) p1, q_2.B(this.index | 1));
                return y4.m_2.a;
            case 4:
                q_2.b((q1_2[]) this.first, (z0.e_2) this.second, (p0.k_2) p1, q_2.B(this.index | 1));
                return y4.m_2.a;
            // Cases 5 and 7 pass the index as a position and give q_2.B the constant 1.
            case 5:
                ((x.j_2) this.first).e(this.index, this.second, (p0.k_2) p1, q_2.B(1));
                return y4.m_2.a;
            case 6:
                {
                    a0_2 provider = (a0_2) this.first;
                    p0.k_2 composer = (p0.k_2) p1;
                    int changed = (Integer) p2;
                    // Content is emitted only when N accepts the low bit of changed together with
                    // shouldCompose, which is false just when changed & 3 equals 2, as with
                    // changed 2 or 6.
                    boolean shouldCompose = (changed & 3) != 2;
                    p0.f0_2 composerImpl = (p0.f0_2) composer;
                    if (composerImpl.N(changed & 1, shouldCompose)) {
                        // The provider gets 0 as its last argument rather than the incoming
                        // changed.
                        provider.e(this.index, this.second, composer, 0);
                    } else {
                        composerImpl.Q();
                    }
                    return y4.m_2.a;
                }
            case 7:
                ((z.o_2) this.first).e(this.index, this.second, (p0.k_2) p1, q_2.B(1));
                return y4.m_2.a;
            // The default path treats first as z0.e_2 and, unlike cases 2 to 4, applies q_2.B to
            // the index before or'ing in 1.
            default:
                ((z0.e_2) this.first).g(this.second, (p0.k_2) p1, q_2.B(this.index) | 1);
                return y4.m_2.a;
        }
    }

    /**
     * Fixes selector 6, the path that checks changed before calling provider.e.
     */
    public ParamContentLambda(int index, Object second, a0_2 first) {
        this.selector = 6;
        this.first = first;
        this.index = index;
        this.second = second;
    }

    /**
     * The fourth int is ignored; the selector comes from the last parameter.
     */
    public ParamContentLambda(a0_2 first, int index, Object second, int unused, int selector) {
        this.selector = selector;
        this.first = first;
        this.index = index;
        this.second = second;
    }
}
