/*
 * Frame for a suspended OverscrollState.animateOverscrollRelease call: first and second keep two
 * callbacks across suspension, and invokeSuspend records the result and reenters with null, null
 * and this frame.
 */
package app.ui.components;

public final class RefreshContinuation extends e5.c_2 {
    public m5.a_2 first;
    public m5.a_2 second;
    public Object result;
    public int label;
    public final OverscrollState state;

    public RefreshContinuation(OverscrollState state, e5.c_2 completion) {
        super(completion);
        this.state = state;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the frame as resumed so the suspend function reuses it.
        this.label |= 0x80000000;
        return this.state.animateOverscrollRelease(null, null, this);
    }
}
