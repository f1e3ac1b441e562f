/*
 * Continuation frame for OverscrollNode.settleTo. It keeps the result, sets label's top bit and
 * re-enters settleTo with a zero placeholder and itself.
 */
package app.motion;

public final class SettleContinuation extends e5.c_2 {
    public int label;
    public Object result;
    public final OverscrollNode owner;
    public long startTime;

    public SettleContinuation(OverscrollNode node, e5.c_2 c_) {
        super(c_);
        owner = node;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.settleTo(0L, this);
    }
}
