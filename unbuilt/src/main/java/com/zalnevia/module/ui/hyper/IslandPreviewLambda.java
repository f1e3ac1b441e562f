/*
 * Forwards each invoke to ComposableSingletons$IslandUiKt.invokeIslandLambda, unboxing the second
 * argument to an int.
 */
package com.zalnevia.module.ui.hyper;

public final class IslandPreviewLambda implements m5.e_2 {
    @Override
    public final Object invoke(Object o, Object p1) {
        return ComposableSingletons$IslandUiKt.invokeIslandLambda((p0.k_2) o, ((Integer) p1).intValue());
    }
}
