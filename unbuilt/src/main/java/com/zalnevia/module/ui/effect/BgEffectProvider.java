/*
 * Supplies BgEffectKt.defaultEffectState() each time a() is called.
 */
package com.zalnevia.module.ui.effect;

public final class BgEffectProvider implements m5.a_2 {
    @Override
    public final Object a() {
        return BgEffectKt.defaultEffectState();
    }
}
