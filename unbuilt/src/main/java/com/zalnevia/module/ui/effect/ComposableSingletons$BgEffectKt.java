/*
 * Builds one z0.e_2 wrapper around a BgEffectPreviewLambda when the class loads and exposes it
 * through a getter; calls to the wrapped lambda come back through invokeLambda into lambdaBody.
 */
package com.zalnevia.module.ui.effect;

import p0.f0_2;
import p0.k_2;

import y4.m_2;

import z0.e_2;

public final class ComposableSingletons$BgEffectKt {
    public static final ComposableSingletons$BgEffectKt INSTANCE = new ComposableSingletons$BgEffectKt();
    private static m5.e_2 lambda;

    static {
        BgEffectPreviewLambda bgEffectPreviewLambda = new BgEffectPreviewLambda();
        lambda = new e_2(-970403245, false, bgEffectPreviewLambda);
    }

    public final m5.e_2 getLambda$_970403245$ZalneVia_app_release() {
        return lambda;
    }

    public static m_2 invokeLambda(k_2 arg, int arg1) {
        return lambdaBody(arg, arg1);
    }

    private static final m_2 lambdaBody(k_2 it, int $changed) {
        // lambdaBody emits nothing: it only calls Q() when N returns false, and $changed 2, for
        // example, passes false to N.
        boolean changed = ($changed & 3) != 2;
        f0_2 composer = (f0_2) it;
        if (!composer.N($changed & 1, changed)) {
            composer.Q();
        }
        return m_2.a;
    }
}
