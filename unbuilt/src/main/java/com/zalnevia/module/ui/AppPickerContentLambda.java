/*
 * Stores the arguments of one of three callback bodies and replays them when invoke(Object,
 * Object) is called. Each constructor fixes kind and fills the same shared fields, so what owner,
 * label, state, entries, holder, enabled and visible hold depends on kind. invoke switches on
 * kind, casts the fields back and forwards them, with the call's two arguments, to
 * AppPickerScreenKt.appPickerScaffoldContent, AppPickerScreenKt.appPickerTabContent or g6.y0_2.b.
 */
package com.zalnevia.module.ui;

import app.ui.components.a0_2;

import java.util.List;

import p0.q_2;
import p0.y0_2;

public final class AppPickerContentLambda implements m5.e_2 {
    /**
     * Set only by the constructors: 0 by the first, 1 by the second and 2 by the third, whose
     * branch in invoke is the default.
     */
    public final int kind;
    public final boolean enabled;
    public final boolean visible;
    public final Object owner;
    public final Object state;
    public final Object entries;
    public final Object holder;
    public final Object label;

    public AppPickerContentLambda(g6.k2_2 clipOwner, v.c1_2 boxerColors, boolean showContent, boolean useContent, com.zalnevia.module.ui.AppState context, List contentEntries, y0_2 state) {
        this.kind = 0;
        this.owner = clipOwner;
        this.label = boxerColors;
        this.enabled = showContent;
        this.visible = useContent;
        this.state = context;
        this.entries = contentEntries;
        this.holder = state;
    }

    public AppPickerContentLambda(String tabLabel, a0_2 callbacks, com.zalnevia.module.ui.AppState state, boolean showContent, boolean useContent, List contentEntries, y0_2 toggleState) {
        this.kind = 1;
        this.label = tabLabel;
        this.owner = callbacks;
        this.state = state;
        this.enabled = showContent;
        this.visible = useContent;
        this.entries = contentEntries;
        this.holder = toggleState;
    }

    /**
     * showContent is stored in enabled and the later enabled parameter in visible, and invoke
     * passes them to g6.y0_2.b as its first and sixth arguments.
     */
    public AppPickerContentLambda(boolean showContent, m5.a_2 resolveIcon, t1.f_2 onClick, String description, f1.n_2 modifier, boolean enabled, g6.n0_2 colors, int elevation) {
        this.kind = 2;
        this.enabled = showContent;
        this.owner = resolveIcon;
        this.label = onClick;
        this.state = description;
        this.entries = modifier;
        this.visible = enabled;
        this.holder = colors;
    }

    /**
     * Kinds 0 and 1 forward the second argument as an unboxed int, so a null there throws
     * NullPointerException.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                g6.k2_2 columnScope = (g6.k2_2) this.owner;
                v.c1_2 paddingValues = (v.c1_2) this.label;
                com.zalnevia.module.ui.AppState state = (com.zalnevia.module.ui.AppState) this.state;
                List entries = (List) this.entries;
                y0_2 mutableState = (y0_2) this.holder;
                p0.k_2 composer = (p0.k_2) obj;
                int changed = ((Integer) obj2).intValue();
                return AppPickerScreenKt.appPickerScaffoldContent(columnScope, paddingValues, this.enabled, this.visible, state, entries, mutableState, composer, changed);
            case 1:
                String tabLabel = (String) this.label;
                g6.k2_2 callbacks = (g6.k2_2) this.owner;
                com.zalnevia.module.ui.AppState state2 = (com.zalnevia.module.ui.AppState) this.state;
                List entries2 = (List) this.entries;
                y0_2 toggleState = (y0_2) this.holder;
                return AppPickerScreenKt.appPickerTabContent(tabLabel, callbacks, state2, this.enabled, this.visible, entries2, toggleState, (p0.k_2) obj, ((Integer) obj2).intValue());
            default:
                m5.a_2 callback = (m5.a_2) this.owner;
                t1.f_2 imageVector = (t1.f_2) this.label;
                String contentDescription = (String) this.state;
                f1.n_2 modifier = (f1.n_2) this.entries;
                g6.n0_2 colors = (g6.n0_2) this.holder;
                p0.k_2 composer2 = (p0.k_2) obj;
                ((Integer) obj2).getClass();
                g6.y0_2.b(this.enabled, callback, imageVector, contentDescription, modifier, this.visible, colors, composer2, q_2.B(1));
                return y4.m_2.a;
        }
    }
}
