/*
 * Routes one b(Object, Object, Object) call to one of fifteen screen builders, chosen by the kind
 * fixed at construction, and always passes the shared AppState first. The first argument is cast
 * to the type the chosen builder needs, the second is passed as p0.k_2 and the third is unboxed to
 * int. The builder's return value comes back unchanged.
 */
package com.zalnevia.module.ui;

import v.k1_2;

public final class MainScreenBinder implements m5.f_2 {
    public final int kind;
    public final com.zalnevia.module.ui.AppState state;

    /**
     * kind is not validated. Values 0 to 13 pick a named case, and any other value, such as 14 or
     * -1, falls through to hintListItem.
     */
    public MainScreenBinder(com.zalnevia.module.ui.AppState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        // Kind 0 is the only branch that goes to AppPickerScreenKt and takes a k1_2 first
        // argument. Kinds 1 to 4, 8 and 12 take a v.u_2. Kinds 5 to 7, 9 to 11, 13 and the default
        // take an x.c_2. A first argument of another type throws ClassCastException, and a null
        // third argument throws NullPointerException on unboxing.
        switch (this.kind) {
            case 0:
                k1_2 row = (k1_2) obj;
                p0.k_2 composer = (p0.k_2) obj2;
                int intValue = ((Integer) obj3).intValue();
                return AppPickerScreenKt.appPickerRowContent(this.state, row, composer, intValue);
            case 1:
                v.u_2 column = (v.u_2) obj;
                p0.k_2 composer2 = (p0.k_2) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                return MainScreenKt.statusCardColumn(this.state, column, composer2, intValue2);
            case 2:
                v.u_2 column2 = (v.u_2) obj;
                p0.k_2 composer3 = (p0.k_2) obj2;
                int intValue3 = ((Integer) obj3).intValue();
                return MainScreenKt.summaryCardColumn(this.state, column2, composer3, intValue3);
            case 3:
                v.u_2 column3 = (v.u_2) obj;
                p0.k_2 composer4 = (p0.k_2) obj2;
                int intValue4 = ((Integer) obj3).intValue();
                return MainScreenKt.detailsCardColumn(this.state, column3, composer4, intValue4);
            case 4:
                v.u_2 column4 = (v.u_2) obj;
                p0.k_2 composer5 = (p0.k_2) obj2;
                int intValue5 = ((Integer) obj3).intValue();
                return MainScreenKt.optionsCardColumn(this.state, column4, composer5, intValue5);
            case 5:
                x.c_2 lazyItem = (x.c_2) obj;
                p0.k_2 composer6 = (p0.k_2) obj2;
                int intValue6 = ((Integer) obj3).intValue();
                return MainScreenKt.statusListItem(this.state, lazyItem, composer6, intValue6);
            case 6:
                x.c_2 lazyItem2 = (x.c_2) obj;
                p0.k_2 composer7 = (p0.k_2) obj2;
                int intValue7 = ((Integer) obj3).intValue();
                return MainScreenKt.footerListItem(this.state, lazyItem2, composer7, intValue7);
            case 7:
                x.c_2 lazyItem3 = (x.c_2) obj;
                p0.k_2 composer8 = (p0.k_2) obj2;
                int intValue8 = ((Integer) obj3).intValue();
                return MainScreenKt.toggleListItem(this.state, lazyItem3, composer8, intValue8);
            case 8:
                v.u_2 column5 = (v.u_2) obj;
                p0.k_2 composer9 = (p0.k_2) obj2;
                int intValue9 = ((Integer) obj3).intValue();
                return MainScreenKt.infoCardColumn(this.state, column5, composer9, intValue9);
            case 9:
                x.c_2 lazyItem4 = (x.c_2) obj;
                p0.k_2 composer10 = (p0.k_2) obj2;
                int intValue10 = ((Integer) obj3).intValue();
                return MainScreenKt.infoListItem(this.state, lazyItem4, composer10, intValue10);
            case 10:
                x.c_2 lazyItem5 = (x.c_2) obj;
                p0.k_2 composer11 = (p0.k_2) obj2;
                int intValue11 = ((Integer) obj3).intValue();
                return MainScreenKt.actionsListItem(this.state, lazyItem5, composer11, intValue11);
            case 11:
                x.c_2 lazyItem6 = (x.c_2) obj;
                p0.k_2 composer12 = (p0.k_2) obj2;
                int intValue12 = ((Integer) obj3).intValue();
                return MainScreenKt.summaryListItem(this.state, lazyItem6, composer12, intValue12);
            case 12:
                v.u_2 column6 = (v.u_2) obj;
                p0.k_2 composer13 = (p0.k_2) obj2;
                int intValue13 = ((Integer) obj3).intValue();
                return MainScreenKt.settingsCardColumn(this.state, column6, composer13, intValue13);
            case 13:
                x.c_2 lazyItem7 = (x.c_2) obj;
                p0.k_2 composer14 = (p0.k_2) obj2;
                int intValue14 = ((Integer) obj3).intValue();
                return MainScreenKt.rulesListItem(this.state, lazyItem7, composer14, intValue14);
            // Catches every kind outside 0 to 13, so a mistyped kind silently renders hintListItem
            // instead of failing.
            default:
                x.c_2 lazyItem8 = (x.c_2) obj;
                p0.k_2 composer15 = (p0.k_2) obj2;
                int intValue15 = ((Integer) obj3).intValue();
                return MainScreenKt.hintListItem(this.state, lazyItem8, composer15, intValue15);
        }
    }
}
