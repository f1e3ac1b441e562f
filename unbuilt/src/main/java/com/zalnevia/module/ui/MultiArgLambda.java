/*
 * Stores four untyped values and an int, and on invoke casts them by selector into the arguments
 * of one of four calls: log-body creation, the screen-off minutes view, holder.h, or r6.c_2.c. The
 * last two return y4.m_2.a after the call. The int is passed straight through on the first two
 * paths and through q_2.B on the last two.
 */
package com.zalnevia.module.ui;

import android.content.Context;

import java.util.List;

import p0.q_2;

public final class MultiArgLambda implements m5.e_2 {
    public final int selector;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int number;

    public MultiArgLambda(Object first, Object second, Object third, Object fourth, int number, int selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.number = number;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.selector) {
            case 0:
                return MainScreenKt.createLogBody((AppState) this.first, (List) this.second, (Context) this.third, (m5.a_2) this.fourth, this.number, (p0.k_2) p1, (Integer) p2);
            case 1:
                return MainScreenKt.showScreenOffMinutes((u6.b_2) this.first, (List) this.second, (m5.c_2) this.third, this.number, (m5.a_2) this.fourth, (p0.k_2) p1, (Integer) p2);
            case 2:
                {
                    z0.e_2 holder = (z0.e_2) this.first;
                    k0.b_2 key = (k0.b_2) this.second;
                    p0.k_2 composer = (p0.k_2) p1;
                    // q_2.B is applied first and 1 is or'ed onto its result, the reverse of the
                    // default path; number 4 gives B(4)|1 here but B(5) there.
                    int flags = q_2.B(this.number) | 1;
                    holder.h(key, this.third, this.fourth, composer, flags);
                    return y4.m_2.a;
                }
            default:
                {
                    // first is cast to Boolean, but second is passed on uncast, so its type is
                    // left to r6.c_2.c.
                    Boolean enabled = (Boolean) this.first;
                    androidx.lifecycle.u_2 owner = (androidx.lifecycle.u_2) this.third;
                    m5.c_2 callback = (m5.c_2) this.fourth;
                    p0.k_2 composer = (p0.k_2) p1;
                    int flags = q_2.B(this.number | 1);
                    r6.c_2.c(enabled, this.second, owner, callback, composer, flags);
                    return y4.m_2.a;
                }
        }
    }

    /**
     * Shorter constructor for the screen-off minutes view: it fixes selector 1 and takes number
     * before fourth.
     */
    public MultiArgLambda(u6.b_2 first, List second, m5.c_2 third, int number, m5.a_2 fourth) {
        this.selector = 1;
        this.first = first;
        this.second = second;
        this.third = third;
        this.number = number;
        this.fourth = fourth;
    }
}
