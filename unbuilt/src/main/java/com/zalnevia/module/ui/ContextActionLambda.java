/*
 * Pairs an m5.a_2 action with an Android Context and, when a() is called, passes both to one of
 * three about-page link functions chosen by the selector.
 */
package com.zalnevia.module.ui;

import android.content.Context;

public final class ContextActionLambda implements m5.a_2 {
    public final int selector;
    public final m5.a_2 action;
    public final Context context;

    public ContextActionLambda(m5.a_2 action, Context context, int selector) {
        this.selector = selector;
        this.action = action;
        this.context = context;
    }

    @Override
    public final Object a() {
        switch (this.selector) {
            case 0:
                return MainScreenKt.aboutPageLinks(this.action, this.context);
            case 1:
                return MainScreenKt.aboutPageLink(this.action, this.context);
            // Any selector other than 0 or 1 opens the extra link.
            default:
                return MainScreenKt.aboutPageExtraLink(this.action, this.context);
        }
    }
}
