/*
 * Continuation frame for DensityWrapper.awaitStable. It saves the result, sets label's top bit and
 * calls awaitStable again with itself.
 */
package app.motion;

public final class PreviewContinuation extends e5.c_2 {
    public int label;
    public Object result;
    public final DensityWrapper owner;

    public PreviewContinuation(DensityWrapper wrapper, e5.c_2 c_) {
        super(c_);
        owner = wrapper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.awaitStable(this);
    }
}
