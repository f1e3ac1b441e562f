/*
 * Supplier bound to a LayoutStyle. Kind 0 returns the SpinnerKt.cache value cast to
 * OverscrollState, and kind 1 the ToggleStateLocals.LOCAL value cast to ToggleState. Any other
 * kind calls V(false) on g2.c_2.s(owner) and returns y4.m_2.a.
 */
package app.motion;

import app.ui.components.OverscrollState;
import app.ui.components.SpinnerKt;

public final class StateProvider implements m5.a_2 {
    public final int kind;
    public final LayoutStyle owner;

    public StateProvider(LayoutStyle style, int kind) {
        this.kind = kind;
        owner = style;
    }

    @Override
    public final Object a() {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                // If the stored value has another type, the cast throws ClassCastException.
                return (OverscrollState) g2.c_2.h(owner, SpinnerKt.cache);
            }
            case 1: {
                return (ToggleState) g2.c_2.h(owner, ToggleStateLocals.LOCAL);
            }
            default: {
                g2.c_2.s(owner).V(false);
                return y4.m_2.a;
            }
        }
    }
}
