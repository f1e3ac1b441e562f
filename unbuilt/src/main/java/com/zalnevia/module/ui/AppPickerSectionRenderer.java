/*
 * Puts three callback bodies behind one b(Object, Object, Object) method, chosen by the kind the
 * constructor sets. Kinds 0 and 1 hold a list and an AppState and forward them to
 * AppPickerScreenKt.appSectionColumn or appSectionItem. Kind 2 holds an o1_2 and a t.j_2 and
 * builds an f1.n_2 through e2_2.b, reusing objects that the composer's K() hands back.
 */
package com.zalnevia.module.ui;

import d0.o1_2;

import h2.l1_2;

import java.util.List;

import p0.q_2;
import p0.y0_2;

import r.e2_2;
import r.m2_2;
import r.s_2;

public final class AppPickerSectionRenderer implements m5.f_2 {
    public final int kind;
    public final boolean enabled;
    public final Object content;
    public final Object state;

    public AppPickerSectionRenderer(List list, com.zalnevia.module.ui.AppState state, boolean z) {
        this.kind = 0;
        this.content = list;
        this.state = state;
        this.enabled = z;
    }

    /**
     * Same contents as the first constructor in another parameter order. Kind 0 passes enabled to
     * appSectionColumn after state, while kind 1 passes it first to appSectionItem.
     */
    public AppPickerSectionRenderer(boolean z, List list, com.zalnevia.module.ui.AppState state) {
        this.kind = 1;
        this.enabled = z;
        this.content = list;
        this.state = state;
    }

    public AppPickerSectionRenderer(o1_2 ownerState, boolean z, t.j_2 subscriptionHolder) {
        this.kind = 2;
        this.content = ownerState;
        this.enabled = z;
        this.state = subscriptionHolder;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        f1.n_2 production;
        switch (this.kind) {
            case 0:
                List list = (List) this.content;
                com.zalnevia.module.ui.AppState state = (com.zalnevia.module.ui.AppState) this.state;
                v.u_2 column = (v.u_2) obj;
                p0.k_2 composer2 = (p0.k_2) obj2;
                int intValue = ((Integer) obj3).intValue();
                return AppPickerScreenKt.appSectionColumn(list, state, this.enabled, column, composer2, intValue);
            case 1:
                List list2 = (List) this.content;
                com.zalnevia.module.ui.AppState state2 = (com.zalnevia.module.ui.AppState) this.state;
                x.c_2 lazyItem = (x.c_2) obj;
                p0.k_2 composer3 = (p0.k_2) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                return AppPickerScreenKt.appSectionItem(this.enabled, list2, state2, lazyItem, composer3, intValue2);
            default:
                o1_2 ownerState = (o1_2) this.content;
                p0.i1_2 mutableState = ownerState.f;
                t.j_2 subscriptionHolder = (t.j_2) this.state;
                f1.n_2 production2 = (f1.n_2) obj;
                p0.k_2 composer4 = (p0.k_2) obj2;
                ((Integer) obj3).intValue();
                p0.f0_2 composerOps = (p0.f0_2) composer4;
                composerOps.V(-2137546592);
                // directionFlag is false only when the orientation value is not r.t1_2.Vertical
                // and the looked-up value equals d3.m_2.Rtl. Every other combination gives true.
                boolean isRtl = composerOps.j(l1_2.n) == d3.m_2.Rtl;
                boolean directionFlag = mutableState.getValue() == r.t1_2.Vertical || !isRtl;
                boolean changed = composerOps.f(ownerState);
                Object n = composerOps.K();
                p0.c_2 empty = p0.j_2.a;
                // A new b0.f_2 is built and stored with f0 when f reports ownerState as changed or
                // K() returns the marker p0.j_2.a. Otherwise the stored one is reused.
                if (changed || n == empty) {
                    n = new b0.f_2(4, ownerState);
                    composerOps.f0(n);
                }
                y0_2 rememberUpdatedState = q_2.x((m5.c_2) n, composerOps);
                Object n2 = composerOps.K();
                // Unlike the other two slots, this s_2 is built only when the slot is empty, so a
                // new ownerState does not replace it. It reaches ownerState only through the y0_2
                // that q_2.x made from the b0.f_2.
                if (n2 == empty) {
                    s_2 controller = new s_2(new com.zalnevia.module.ui.StateUpdateLambda(rememberUpdatedState, 15));
                    composerOps.f0(controller);
                    n2 = controller;
                }
                m2_2 scrollableState = (m2_2) n2;
                boolean changed2 = composerOps.f(scrollableState) | composerOps.f(ownerState);
                Object n3 = composerOps.K();
                if (changed2 || n3 == empty) {
                    n3 = new d0.n1_2(scrollableState, ownerState);
                    composerOps.f0(n3);
                }
                // The enabled argument is false whenever ownerState.b.g() is exactly 0.0f. For
                // example, this.enabled = true with g() = 0.0f passes false.
                production = e2_2.b((d0.n1_2) n3, (r.t1_2) mutableState.getValue(), this.enabled && ownerState.b.g() != 0.0f, directionFlag, subscriptionHolder);
                composerOps.p(false);
                return production;
        }
    }
}
