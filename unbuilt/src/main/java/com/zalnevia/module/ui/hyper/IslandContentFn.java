/*
 * Stateless apart from mode, forwards a v.k1_2, a p0.k_2 and an unboxed int to the island start
 * row for mode 0 or the end row for any other mode.
 */
package com.zalnevia.module.ui.hyper;

import v.k1_2;

public final class IslandContentFn implements m5.f_2 {
    public final int mode;

    public IslandContentFn(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (this.mode) {
            case 0:
                return ComposableSingletons$IslandUiKt.invokeIslandStartRow((k1_2) obj, (p0.k_2) obj2, ((Integer) obj3).intValue());
            default:
                return ComposableSingletons$IslandUiKt.invokeIslandEndRow((k1_2) obj, (p0.k_2) obj2, ((Integer) obj3).intValue());
        }
    }
}
