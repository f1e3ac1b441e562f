/*
 * Forwards the stored AppState, text, set and callback, followed by the three call arguments, to
 * MainScreenKt.appRowItem for kind 0 or to MainScreenKt.appSelectionItem for any other kind.
 */
package com.zalnevia.module.ui;

import java.util.Set;

public final class MainScreenItemRenderer implements m5.f_2 {
    public final int kind;
    public final AppState state;
    public final String text;
    public final Set selected;
    public final m5.c_2 callback;

    public MainScreenItemRenderer(AppState state, String str, Set set, m5.c_2 function1, int kind) {
        this.kind = kind;
        this.state = state;
        this.text = str;
        this.selected = set;
        this.callback = function1;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        // Both branches cast the first argument to x.c_2 and unbox the third, so only the target
        // differs. A null third argument throws NullPointerException.
        switch (this.kind) {
            case 0:
                x.c_2 lazyItem = (x.c_2) obj;
                p0.k_2 composer = (p0.k_2) obj2;
                int intValue = ((Integer) obj3).intValue();
                return MainScreenKt.appRowItem(this.state, this.text, this.selected, this.callback, lazyItem, composer, intValue);
            default:
                x.c_2 lazyItem2 = (x.c_2) obj;
                p0.k_2 composer2 = (p0.k_2) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                return MainScreenKt.appSelectionItem(this.state, this.text, this.selected, this.callback, lazyItem2, composer2, intValue2);
        }
    }
}
