/*
 * Holds up to three values plus two ints. When invoked with a k_2 and an Integer, it forwards them
 * to clientAdapterOption, statusRow or y.q_2.d, chosen by kind. Because the Object fields change
 * meaning with kind, the constructor used decides which casts in invoke succeed.
 */
package com.zalnevia.module.ui;

import m5.e_2;

import p0.k_2;
import p0.q_2;

import y.i0_2;

public final class StringPairLambda implements e_2 {
    public final int kind;
    public final Object title;
    public final int padding;
    public final Object subtitle;
    public final Object trailing;
    public final int flags;

    /**
     * Always sets kind 2. Here title keeps an untyped Object, while subtitle and trailing take the
     * i0_2 and the z0.e_2.
     */
    public StringPairLambda(Object obj, int i, i0_2 panelState, z0.e_2 actionSink, int i2) {
        this.kind = 2;
        this.title = obj;
        this.padding = i;
        this.subtitle = panelState;
        this.trailing = actionSink;
        this.flags = i2;
    }

    /**
     * Kind comes from the last argument. Kind 0 reads trailing as a Boolean and kind 1 reads it as
     * a DiagnosticsPolicy.Tone. Any other kind reaches the default branch, whose casts expect an
     * i0_2 and a z0.e_2.
     */
    public StringPairLambda(String str, String str2, Object obj, int i, int i2, int i3) {
        this.kind = i3;
        this.title = str;
        this.subtitle = str2;
        this.trailing = obj;
        this.padding = i;
        this.flags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                String str = (String) this.title;
                String str2 = (String) this.subtitle;
                Boolean bool = (Boolean) this.trailing;
                k_2 composer = (k_2) obj;
                int intValue = ((Integer) obj2).intValue();
                return ClientAdapterDialogKt.clientAdapterOption(str, str2, bool, this.padding, this.flags, composer, intValue);
            case 1:
                String str3 = (String) this.title;
                String str4 = (String) this.subtitle;
                DiagnosticsPolicy.Tone tone = (DiagnosticsPolicy.Tone) this.trailing;
                k_2 composer2 = (k_2) obj;
                int intValue2 = ((Integer) obj2).intValue();
                return MainScreenKt.statusRow(str3, str4, tone, this.padding, this.flags, composer2, intValue2);
            default:
                i0_2 panelState = (i0_2) this.subtitle;
                z0.e_2 actionSink = (z0.e_2) this.trailing;
                ((Integer) obj2).intValue();
                // The flags passed on are this.flags with bit 0 forced on before going through
                // q_2.B. For example, flags 4 becomes 5.
                y.q_2.d(this.title, this.padding, panelState, actionSink, (k_2) obj, q_2.B(this.flags | 1));
                // Returns y4.m_2.a once y.q_2.d has run.
                return y4.m_2.a;
        }
    }
}
