/*
 * Carries a Set, a List, an m5.c_2 transform and an AppState into the three-argument b, which
 * forwards them to the apps header item for selector 0 or to the apps list items otherwise. The
 * arguments of b are cast to x.c_2, p0.k_2 and Integer.
 */
package com.zalnevia.module.ui;

import java.util.List;
import java.util.Set;

public final class ListLambda implements m5.f_2 {
    public final int selector;
    public final Set set;
    public final List list;
    public final m5.c_2 transform;
    public final AppState state;

    public ListLambda(Set set, List list, m5.c_2 transform, AppState state, int selector) {
        this.selector = selector;
        this.set = set;
        this.list = list;
        this.transform = transform;
        this.state = state;
    }

    @Override
    public final Object b(Object p1, Object p2, Object p3) {
        switch (this.selector) {
            case 0:
                return MainScreenKt.appsHeaderItem(this.set, this.list, this.transform, this.state, (x.c_2) p1, (p0.k_2) p2, (Integer) p3);
            // Every selector other than 0 renders the list items.
            default:
                return MainScreenKt.appsListItems(this.set, this.list, this.transform, this.state, (x.c_2) p1, (p0.k_2) p2, (Integer) p3);
        }
    }
}
