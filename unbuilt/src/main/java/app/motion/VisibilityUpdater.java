/*
 * A coroutine body that syncs a toggle's flag with the shown state of an AnimatedItem. create
 * copies the captured fields into a fresh instance bound to a completion, and invoke builds such a
 * copy and runs invokeSuspend on it at once. Each run reads the item's Boolean position, updates
 * the toggle flag and a pending flag and may cancel a job. It then records the value as the new
 * visibility.
 */
package app.motion;

import app.core.UnitValue;
import app.coroutines.Continuation;
import app.coroutines2.ContinuationLambda;
import app.functions.CoroutineAction;
import app.insets.ConsumedWindowInsets;
import app.intrinsics.CoroutineSuspended;
import app.jobs.Cancellable;
import app.jobs.CancellableJob;
import app.results.ResultChecks;
import app.runtime.MutableFlag;
import app.scroll.ScrollDirection;
import app.toggle.ToggleState;

public final class VisibilityUpdater extends ContinuationLambda implements CoroutineAction {
    public final AnimatedItem state;
    public final ToggleState props;
    public final ConsumedWindowInsets scrollHelper;
    public final ScrollDirection scroll;
    public final Cancellable callback;
    public final MutableFlag visibleState;
    public final MutableFlag pendingState;

    public VisibilityUpdater(AnimatedItem state, ToggleState props, ConsumedWindowInsets scrollHelper, ScrollDirection scroll, Cancellable callback, MutableFlag visibleState, MutableFlag pendingState, Continuation continuation) {
        super(2, continuation);
        this.state = state;
        this.props = props;
        this.scrollHelper = scrollHelper;
        this.scroll = scroll;
        this.callback = callback;
        this.visibleState = visibleState;
        this.pendingState = pendingState;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new VisibilityUpdater(state, props, scrollHelper, scroll, callback, visibleState, pendingState, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        VisibilityUpdater updater = (VisibilityUpdater) this.create(scope, (Continuation) completion);
        UnitValue unit = UnitValue.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSuspended suspended = CoroutineSuspended.COROUTINE_SUSPENDED;
        ResultChecks.checkResult(result);
        // The stored value must be a non-null Boolean, because it is unboxed just below.
        Boolean value = (Boolean) state.position.getValue();
        boolean shouldBeVisible = value;

        if (shouldBeVisible) {
            // visibleState still holds the previous run's value here. A show request made while
            // the toggle is inactive and the item was hidden is therefore only marked pending, not
            // applied.
            if (!props.isActive() && !(Boolean) visibleState.getValue()) {
                pendingState.setValue(Boolean.TRUE);
            } else {
                props.flag.setValue(Boolean.TRUE);
            }
        } else {
            // Cancellation happens only when consuming the scroll reports more than zero and a
            // callback exists; both flags are cleared in either case.
            if (scrollHelper.consume(scroll) > 0 && callback != null) {
                ((CancellableJob) callback).cancel();
            }

            pendingState.setValue(Boolean.FALSE);
            props.flag.setValue(Boolean.FALSE);
        }

        // Written last so that the next run's check above sees this run's value.
        visibleState.setValue(value);
        return UnitValue.INSTANCE;
    }
}
