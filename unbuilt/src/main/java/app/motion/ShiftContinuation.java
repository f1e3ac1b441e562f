/*
 * Continuation frame for DensityWrapper.reset. It records the result, marks label's top bit and
 * calls reset again with itself.
 */
package app.motion;

public final class ShiftContinuation extends e5.c_2 {
    public int label;
    public Object result;
    public final DensityWrapper owner;

    public ShiftContinuation(DensityWrapper wrapper, e5.c_2 c_) {
        super(c_);
        owner = wrapper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.reset(this);
    }
}
