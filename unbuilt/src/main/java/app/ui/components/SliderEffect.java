/*
 * Handles the end of a drag on a two-state control: it may flip the checked value, may report
 * feedback, closes the pending press through the interaction source, and returns both offsets to
 * zero. invoke requires its second argument to be a Number, builds a fresh copy bound to the given
 * continuation and runs the body at once. Each drag end therefore reads the current values held in
 * the shared MutableFlag and Animatable objects.
 */
package app.ui.components;

import app.coroutines.Continuation;
import continuations.SuspendLambda;
import core.Unit;
import feedback.ObserverCallback;
import feedback.ObserverSlot;
import functions.Function1;
import functions.Function3;
import interaction.Subscription;
import interaction.SubscriptionCallback;
import interaction.SubscriptionHolder;
import intrinsics.CoroutineSuspended;
import result.ResultKt;
import runtime.Animatable;
import runtime.FloatStateImpl;
import runtime.MutableFlag;
import scope.CoroutineScopeHolder;

public final class SliderEffect extends SuspendLambda implements Function3 {

    public final boolean checked;

    public final ObserverSlot feedback;

    public final Animatable offset;

    public final MutableFlag onCheckedChange;

    public final MutableFlag feedbackSuppressed;

    public final MutableFlag pressInteraction;

    public final SubscriptionHolder interactionSource;

    public final Animatable secondaryOffset;

    public SliderEffect(boolean checked, ObserverSlot feedback, Animatable offset, MutableFlag onCheckedChange, MutableFlag feedbackSuppressed, MutableFlag pressInteraction, SubscriptionHolder interactionSource, Animatable secondaryOffset, Continuation continuation) {
        super(3, continuation);
        this.checked = checked;
        this.feedback = feedback;
        this.offset = offset;
        this.onCheckedChange = onCheckedChange;
        this.feedbackSuppressed = feedbackSuppressed;
        this.pressInteraction = pressInteraction;
        this.interactionSource = interactionSource;
        this.secondaryOffset = secondaryOffset;
    }

    @Override
    public final Object invoke(Object scopeArg, Object velocityArg, Object continuationArg) {
        CoroutineScopeHolder scopeHolder = (CoroutineScopeHolder) scopeArg;
        ((Number) velocityArg).floatValue();
        Continuation continuation = (Continuation) continuationArg;
        SubscriptionHolder source = this.interactionSource;
        Animatable secondary = this.secondaryOffset;
        SliderEffect sliderEffect = new SliderEffect(this.checked, this.feedback, this.offset, this.onCheckedChange, this.feedbackSuppressed, this.pressInteraction, source, secondary, continuation);
        Unit unit = Unit.INSTANCE;
        sliderEffect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSuspended coroutineSuspended = CoroutineSuspended.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // Every decision reads this same offsetState, and it is reset only at the end of the
        // method, so the toggle and feedback checks see the drag distance as it stood when the
        // drag ended.
        FloatStateImpl offsetState = (FloatStateImpl) this.offset;
        // A drag past the threshold flips the checked state.
        if (Math.abs(offsetState.getFloatValue()) > 10.5f) {
            // The callback is read from the flag at this moment, so a null value skips the toggle
            // without error. It receives the opposite of the checked value captured when this
            // effect was built.
            Function1 function1 = (Function1) this.onCheckedChange.getValue();
            if (function1 != null) {
                function1.invoke(Boolean.valueOf(!this.checked));
            }
        }
        // Smaller drags only report feedback, depending on the direction relative to the current state.
        if (!((Boolean) this.feedbackSuppressed.getValue()).booleanValue() && Math.abs(offsetState.getFloatValue()) >= 1.0f) {
            // Traced: unchecked at offset 5 sends 22. Checked at -5 sends 21 because -5 >= -10.
            // Unchecked at 10.5 and checked at -10.5 match neither branch and send nothing.
            if ((this.checked && offsetState.getFloatValue() <= -11.0f) || (!this.checked && offsetState.getFloatValue() <= 10.0f)) {
                ((ObserverCallback) this.feedback).perform(22);
            } else if ((this.checked && offsetState.getFloatValue() >= -10.0f) || (!this.checked && offsetState.getFloatValue() >= 11.0f)) {
                ((ObserverCallback) this.feedback).perform(21);
            }
        }
        // A stored press Subscription is wrapped in a SubscriptionCallback and emitted; the flag
        // itself still holds it afterwards.
        Object value = this.pressInteraction.getValue();
        if (value != null) {
            this.interactionSource.emit(new SubscriptionCallback((Subscription) value));
        }
        // Both offsets return to zero last, after every read above.
        offsetState.setFloatValue(0.0f);
        ((FloatStateImpl) this.secondaryOffset).setFloatValue(0.0f);
        return Unit.INSTANCE;
    }
}
