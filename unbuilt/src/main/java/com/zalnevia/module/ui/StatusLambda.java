/*
 * Forwards a three-argument b() call to one of three MainScreenKt builders chosen by kind, with
 * the captured subject, theme and action placed in front. The fields are typed Object because what
 * they hold depends on kind.
 */
package com.zalnevia.module.ui;

import com.zalnevia.module.RuleConflict;

import m5.c_2;
import m5.f_2;

import p0.k_2;

import app.theme.color.b_2;

import v.u_2;

public final class StatusLambda implements f_2 {
    public final int kind;
    public final Object subject;
    public final Object theme;
    public final Object action;

    /**
     * The caller supplies kind. Kind 0 expects a StatusSummary subject and a b_2 theme, while kind
     * 2 or above expects a String subject and a c_2 theme. In both cases action holds the
     * AppState.
     */
    public StatusLambda(Object obj, Object obj2, AppState appState, int i) {
        this.kind = i;
        this.subject = obj;
        this.theme = obj2;
        this.action = appState;
    }

    /**
     * Fixes kind at 1 and stores a RuleConflict, a b_2 and a c_2.
     */
    public StatusLambda(b_2 theme, RuleConflict subject, c_2 action) {
        this.kind = 1;
        this.theme = theme;
        this.subject = subject;
        this.action = action;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return MainScreenKt.heroStatusCardContent((DiagnosticsPolicy.StatusSummary) this.subject, (b_2) this.theme, (AppState) this.action, (u_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            case 1:
                return MainScreenKt.ruleConflictCardContent((b_2) this.theme, (RuleConflict) this.subject, (c_2) this.action, (u_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            default:
                // The third argument is cast to x.c_2 here, whereas the other two branches cast it
                // to u_2.
                return MainScreenKt.appListItem((String) this.subject, (c_2) this.theme, (AppState) this.action, (x.c_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
        }
    }
}
