/*
 * Holds an AppState, two m5.a_2 callbacks and a mode, and forwards each three-argument b call to
 * one of two MainScreenKt functions, with the captured values placed ahead of the call's own
 * arguments.
 */
package com.zalnevia.module.ui;

public final class ContentPairLambda implements m5.f_2 {
    public final int mode;
    public final AppState state;
    public final m5.a_2 first;
    public final m5.a_2 second;

    public ContentPairLambda(AppState appState, m5.a_2 callback, m5.a_2 callback2, int mode) {
        this.mode = mode;
        this.state = appState;
        this.first = callback;
        this.second = callback2;
    }

    @Override
    public final Object b(Object arg, Object arg1, Object arg2) {
        // Mode 0 selects overviewItems2; every other mode value selects overviewLinkedSection.
        switch (this.mode) {
            case 0:
                return MainScreenKt.overviewItems2(this.state, this.first, this.second, (v.u_2) arg, (p0.k_2) arg1, ((Integer) arg2).intValue());
            default:
                return MainScreenKt.overviewLinkedSection(this.state, this.first, this.second, (x.c_2) arg, (p0.k_2) arg1, ((Integer) arg2).intValue());
        }
    }
}
