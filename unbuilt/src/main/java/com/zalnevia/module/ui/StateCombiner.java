/*
 * Combines a supplier with two p0.y0_2 holders. a() either forwards all three to an about-page or
 * update function, or on the default path builds a z.n_2 from their current values.
 */
package com.zalnevia.module.ui;

import p0.y0_2;

public final class StateCombiner implements m5.a_2 {
    public final int selector;
    public final y0_2 first;
    public final y0_2 second;
    public final m5.a_2 supplier;

    public StateCombiner(m5.a_2 supplier, y0_2 first, y0_2 second) {
        // Selector 3 matches no case, so this constructor always takes the default path.
        this.selector = 3;
        this.first = first;
        this.second = second;
        this.supplier = supplier;
    }

    @Override
    public final Object a() {
        switch (this.selector) {
            case 0:
                return MainScreenKt.aboutPageButtons(this.supplier, this.first, this.second);
            case 1:
                return MainScreenKt.aboutRefreshState(this.supplier, this.first, this.second);
            case 2:
                return MainScreenKt.updatePayloadState(this.supplier, this.first, this.second);
            default:
                // Reads both holders through getValue and takes the supplier's result as a Number,
                // so the supplier must return one; a Long 5 becomes int 5, and each call builds a
                // new z.n_2.
                return new z.n_2((m5.g_2) this.first.getValue(), (m5.c_2) this.second.getValue(), ((Number) this.supplier.a()).intValue());
        }
    }

    /**
     * Same argument order as the other constructor, plus an explicit selector.
     */
    public StateCombiner(m5.a_2 supplier, y0_2 first, y0_2 second, int selector) {
        this.selector = selector;
        this.supplier = supplier;
        this.first = first;
        this.second = second;
    }
}
