/*
 * Resumption frame for OverscrollState.applyOverscroll: on resume it records the result, marks its
 * label, and calls applyOverscroll again with null for its first two arguments and itself as the
 * continuation, returning that call's result.
 */
package app.ui.components;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;

public final class SliderRetryContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final OverscrollState state;

    public SliderRetryContinuation(OverscrollState overscrollState, Continuation continuation) {
        super(continuation);
        this.state = overscrollState;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed before re-entering the suspend call.
        this.label |= Integer.MIN_VALUE;
        return this.state.applyOverscroll(null, null, this);
    }
}
