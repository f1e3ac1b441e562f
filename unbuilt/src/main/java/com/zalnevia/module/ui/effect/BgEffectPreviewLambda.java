/*
 * Forwards each two-argument invoke to ComposableSingletons$BgEffectKt.invokeLambda, unboxing the
 * second argument to an int.
 */
package com.zalnevia.module.ui.effect;

import p0.k_2;

public final class BgEffectPreviewLambda implements m5.e_2 {
    @Override
    public final Object invoke(Object o, Object p1) {
        return ComposableSingletons$BgEffectKt.invokeLambda((k_2) o, ((Integer) p1).intValue());
    }
}
