/*
 * Packs an AppState and an int index into one object whose two-argument invoke forwards both to
 * one of five UI functions, picked by the selector given at construction. The first argument is
 * cast to p0.k_2 and the second unboxed as an int, so a null or non-Integer second argument throws
 * before any call is made.
 */
package com.zalnevia.module.ui;

public final class AppIndexLambda implements m5.e_2 {
    public final int selector;
    public final AppState state;
    public final int index;

    public AppIndexLambda(AppState state, int index, int selector) {
        this.selector = selector;
        this.state = state;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int selector = this.selector;
        p0.k_2 composer = (p0.k_2) p1;
        int changed = (Integer) p2;
        switch (selector) {
            case 0:
                return AppKt.invokeApp(this.state, this.index, composer, changed);
            case 1:
                return AppPickerScreenKt.showPickerScreen(this.state, this.index, composer, changed);
            case 2:
                return MainScreenKt.heroStatusCard(this.state, this.index, composer, changed);
            case 3:
                return MainScreenKt.mainScreenContent(this.state, this.index, composer, changed);
            // Any selector other than 0 to 3, negatives included, reaches the self-check section.
            default:
                return SelfCheckDialogKt.selfCheckSection(this.state, this.index, composer, changed);
        }
    }
}
