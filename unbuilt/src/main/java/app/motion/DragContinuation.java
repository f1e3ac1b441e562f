/*
 * Continuation frame for StretchOverscrollEffect.dragTo. It stores the resumed result, sets the
 * top bit of label, and calls dragTo again with placeholder arguments, passing itself so dragTo
 * can continue from this frame.
 */
package app.motion;

public final class DragContinuation extends e5.c_2 {
    public int index;
    public int label;
    public Object result;
    public final StretchOverscrollEffect owner;
    public long startTime;

    public DragContinuation(StretchOverscrollEffect effect, e5.c_2 c_) {
        super(c_);
        owner = effect;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.dragTo(0L, null, this);
    }
}
