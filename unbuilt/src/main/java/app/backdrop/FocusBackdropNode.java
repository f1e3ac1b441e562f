/*
 * Keeps LayerBackdrop.sourceState pointing at the focus state while b0() holds, clears it on
 * detach, and on draw records into the state's graphicsLayer through a LayerRecordBlock.
 */
package app.backdrop;

import g2.e1_2;
import g2.f0_2;

public final class FocusBackdropNode extends f1.m_2 implements g2.j_2, g2.k_2 {
    public LayerBackdrop state;

    @Override
    public final void Z(e1_2 focusState) {
        // A state for which b0() is false leaves the previous value in place rather than clearing
        // it.
        if (focusState.b0()) {
            this.state.sourceState.setValue(focusState);
        }
    }

    @Override
    public final void draw(o1.c_2 drawScope) {
        f0_2 layoutDrawScope = (f0_2) drawScope;
        layoutDrawScope.f();
        p1.b_2 graphicsLayer = this.state.graphicsLayer;
        long size = a.a_2.S(layoutDrawScope.d.a());
        d3.c_2 density = g2.c_2.s(this).A;
        layoutDrawScope.L0(graphicsLayer, size, new LayerRecordBlock(density, this, layoutDrawScope, 0));
    }

    @Override
    public final void onDetach() {
        this.state.sourceState.setValue(null);
    }

}
