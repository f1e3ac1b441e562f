/*
 * Resumption frame for OverscrollState.resetOverscroll: on resume it stores the result, marks its
 * label and calls resetOverscroll again with itself as the only argument, returning what that call
 * returns.
 */
package app.ui.components;

import app.coroutines.Continuation;
import continuations.ContinuationImpl;

public final class TextFieldRetryContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final OverscrollState state;

    public TextFieldRetryContinuation(OverscrollState overscrollState, Continuation continuation) {
        super(continuation);
        this.state = overscrollState;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the continuation as resumed before re-entering the suspend call.
        this.label |= Integer.MIN_VALUE;
        return this.state.resetOverscroll(this);
    }
}
