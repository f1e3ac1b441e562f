/*
 * Holds everything the main screen body needs and hands it on when invoked with a k_2 and an
 * Integer. Each constructor sets kind itself. The first stores a c1_2 in data and forwards to
 * mainScreenContentBody; the second stores a List in data and forwards to mainScreenLayout. The
 * shared fields are passed through in a fixed order that differs between the two targets: config,
 * environment, label, onChange, packages, the two m_2 callbacks, context and the eight y0_2
 * states.
 */
package com.zalnevia.module.ui;

import android.content.Context;

import app.ui.lambda2.m_2;

import app.ui.components.a0_2;
import app.ui.components.k2_2;

import java.util.List;
import java.util.Set;

import m5.a_2;
import m5.c_2;
import m5.e_2;

import p0.k_2;
import p0.y0_2;

import v.c1_2;

import z.b_2;
import z.z_2;

public final class ScreenContentLambda2 implements e_2 {
    public final int kind;
    /**
     * Holds a c1_2 when kind is 0 and a List otherwise. The invoke method casts it back according
     * to kind.
     */
    public final Object data;
    /**
     * Typed as z_2, but for kind 1 it holds a b_2, which invoke casts back before use.
     */
    public final z_2 config;
    public final k2_2 environment;
    /**
     * Both constructors fill this from their a_2 callback argument.
     */
    public final a_2 label;
    public final c_2 onChange;
    public final AppState appState;
    public final Set packages;
    public final m_2 callbackA;
    public final m_2 callbackB;
    public final Context context;
    public final y0_2 stateFirst;
    public final y0_2 stateSecond;
    public final y0_2 stateThird;
    public final y0_2 stateFourth;
    public final y0_2 stateFifth;
    public final y0_2 stateSixth;
    public final y0_2 stateSeventh;
    public final y0_2 stateEighth;

    /**
     * Argument order differs from field order here: the c1_2 goes to data and the trailing a_2
     * callback goes to label. Kind is fixed at 0.
     */
    public ScreenContentLambda2(z_2 paddingState, AppState appState, c1_2 lazyListState, k2_2 componentState, c_2 function1, Set set, m_2 callbackA, m_2 callbackB, Context context, a_2 callback, y0_2 stateFirst, y0_2 stateSecond, y0_2 stateThird, y0_2 stateFourth, y0_2 stateFifth, y0_2 stateSixth, y0_2 stateSeventh, y0_2 stateEighth) {
        this.kind = 0;
        this.config = paddingState;
        this.appState = appState;
        this.data = lazyListState;
        this.environment = componentState;
        this.onChange = function1;
        this.packages = set;
        this.callbackA = callbackA;
        this.callbackB = callbackB;
        this.context = context;
        this.label = callback;
        this.stateFirst = stateFirst;
        this.stateSecond = stateSecond;
        this.stateThird = stateThird;
        this.stateFourth = stateFourth;
        this.stateFifth = stateFifth;
        this.stateSixth = stateSixth;
        this.stateSeventh = stateSeventh;
        this.stateEighth = stateEighth;
    }

    /**
     * Fixes kind at 1. In this constructor the List goes to data and the b_2 goes to config.
     */
    public ScreenContentLambda2(b_2 paddingHolder, a0_2 componentHolder, AppState appState, a_2 callback, c_2 function1, List list, Set set, m_2 callbackA, m_2 callbackB, Context context, y0_2 stateFirst, y0_2 stateSecond, y0_2 stateThird, y0_2 stateFourth, y0_2 stateFifth, y0_2 stateSixth, y0_2 stateSeventh, y0_2 stateEighth) {
        this.kind = 1;
        this.config = paddingHolder;
        this.environment = componentHolder;
        this.appState = appState;
        this.label = callback;
        this.onChange = function1;
        this.data = list;
        this.packages = set;
        this.callbackA = callbackA;
        this.callbackB = callbackB;
        this.context = context;
        this.stateFirst = stateFirst;
        this.stateSecond = stateSecond;
        this.stateThird = stateThird;
        this.stateFourth = stateFourth;
        this.stateFifth = stateFifth;
        this.stateSixth = stateSixth;
        this.stateSeventh = stateSeventh;
        this.stateEighth = stateEighth;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // This cast holds because only the first constructor sets kind 0, and that
                // constructor always stores a c1_2.
                c1_2 lazyListState = (c1_2) this.data;
                k_2 composer = (k_2) obj;
                int intValue = ((Integer) obj2).intValue();
                // The c1_2 is passed after the eight states and just before the k_2 and the
                // Integer.
                return MainScreenKt.mainScreenContentBody(this.config, this.appState, this.environment, this.onChange, this.packages, this.callbackA, this.callbackB, this.context, this.label, this.stateFirst, this.stateSecond, this.stateThird, this.stateFourth, this.stateFifth, this.stateSixth, this.stateSeventh, this.stateEighth, lazyListState, composer, intValue);
            default:
                // Only the second constructor gives kind 1, so here data is a List and config is a
                // b_2.
                List list = (List) this.data;
                k_2 composer2 = (k_2) obj;
                int intValue2 = ((Integer) obj2).intValue();
                // Unlike the kind 0 call, environment comes before appState here, and label comes
                // before onChange.
                return MainScreenKt.mainScreenLayout((b_2) this.config, this.environment, this.appState, this.label, this.onChange, list, this.packages, this.callbackA, this.callbackB, this.context, this.stateFirst, this.stateSecond, this.stateThird, this.stateFourth, this.stateFifth, this.stateSixth, this.stateSeventh, this.stateEighth, composer2, intValue2);
        }
    }
}
