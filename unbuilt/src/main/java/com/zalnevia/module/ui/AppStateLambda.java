/*
 * Holds an AppState and a selector; its two-argument invoke casts the first argument to p0.k_2,
 * unboxes the second as an int and passes both with the state to one of five screen functions
 * chosen by the selector.
 */
package com.zalnevia.module.ui;

public final class AppStateLambda implements m5.e_2 {
    public final int selector;
    public final AppState state;

    public AppStateLambda(AppState state, int selector) {
        this.selector = selector;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int selector = this.selector;
        p0.k_2 composer = (p0.k_2) p1;
        int changed = (Integer) p2;
        switch (selector) {
            case 0:
                return AppKt.renderScreen(this.state, composer, changed);
            case 1:
                return AppPickerScreenKt.pickerScreenContent(this.state, composer, changed);
            case 2:
                return MainScreenKt.settingsSection(this.state, composer, changed);
            case 3:
                return MainScreenKt.appsHeaderContent(this.state, composer, changed);
            // Any selector outside 0 to 3 reaches heroStatusContent.
            default:
                return MainScreenKt.heroStatusContent(this.state, composer, changed);
        }
    }
}
