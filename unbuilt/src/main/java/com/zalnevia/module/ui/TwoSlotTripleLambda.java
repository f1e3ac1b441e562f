/*
 * Forwards a three-argument b() call, with the two captured a_2 callbacks first, to
 * dualActionListItem for kind 0 or to dualActionRowContent for any other kind.
 */
package com.zalnevia.module.ui;

import m5.a_2;
import m5.f_2;
import p0.k_2;
import v.u_2;

public final class TwoSlotTripleLambda implements f_2 {
    public final int kind;
    public final a_2 first;
    public final a_2 second;

    /**
     * Kind is the last argument, and first and second keep their constructor order.
     */
    public TwoSlotTripleLambda(a_2 callback, a_2 callback2, int i) {
        this.kind = i;
        this.first = callback;
        this.second = callback2;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                // Kind 0 casts the third argument to x.c_2, while other kinds cast it to u_2.
                return MainScreenKt.dualActionListItem(this.first, this.second, (x.c_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            default:
                return MainScreenKt.dualActionRowContent(this.first, this.second, (u_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
        }
    }
}
