/*
 * Continuation frame for OverscrollNode.flingTo. On resume it keeps the result, sets label's top
 * bit, and re-enters flingTo with zero placeholders and itself as the frame.
 */
package app.motion;

public final class FlingContinuation extends e5.c_2 {
    public int label;
    public Object result;
    public final OverscrollNode owner;
    public long startTime;

    public FlingContinuation(OverscrollNode node, e5.c_2 c_) {
        super(c_);
        owner = node;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.flingTo(0L, 0L, this);
    }
}
