/*
 * Frame for a suspended LayoutScope.settle call: three longs and label survive suspension, and
 * invokeSuspend records the result and reenters settle with 0L, 0L and this frame.
 */
package app.ui.components;

public final class ConfigContinuation extends e5.c_2 {
    public long firstValue;
    public long secondValue;
    public long thirdValue;
    public Object result;
    public int label;
    public final LayoutScope scope;

    public ConfigContinuation(LayoutScope scope, e5.c_2 completion) {
        super(completion);
        this.scope = scope;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the frame as resumed so the suspend function reuses it.
        this.label |= 0x80000000;
        return this.scope.settle(0L, 0L, this);
    }
}
