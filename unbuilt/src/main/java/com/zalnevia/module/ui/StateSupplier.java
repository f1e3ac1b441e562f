/*
 * Holds a c.m_2 source and, when a() is called, passes it to one of three main-screen functions:
 * the about page for 0, a state action for 1, and onMainScreenAction for any other selector.
 */
package com.zalnevia.module.ui;

public final class StateSupplier implements m5.a_2 {
    public final int selector;
    public final c.m_2 source;

    public StateSupplier(c.m_2 source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object a() {
        switch (this.selector) {
            case 0:
                return MainScreenKt.createAboutPage(this.source);
            case 1:
                return MainScreenKt.mainScreenStateAction(this.source);
            default:
                return MainScreenKt.onMainScreenAction(this.source);
        }
    }
}
