/*
 * Runs a press-start step: it emits a new Subscription to the interaction source, remembers it in
 * pressInteraction, marks the state pressed and not dragged, and resets the offset to zero. invoke
 * builds a fresh copy bound to the given continuation and runs its body at once with Unit. Each
 * call therefore gets its own instance, and the shared MutableFlag and Animatable objects are the
 * state carried across calls.
 */
package app.ui.components;

import app.coroutines.Continuation;
import continuations.SuspendLambda;
import core.Unit;
import functions.Function3;
import interaction.Subscription;
import interaction.SubscriptionHolder;
import intrinsics.CoroutineSuspended;
import result.ResultKt;
import runtime.Animatable;
import runtime.FloatStateImpl;
import runtime.MutableFlag;
import scope.CoroutineScopeHolder;

public final class ColorAnimationEffect extends SuspendLambda implements Function3 {

    public final SubscriptionHolder interactionSource;

    public final MutableFlag pressInteraction;

    public final MutableFlag pressed;

    public final MutableFlag dragged;

    public final Animatable offset;

    /**
     * Arity 3 passed to SuspendLambda matches the three parameters of invoke.
     */
    public ColorAnimationEffect(SubscriptionHolder interactionSource, MutableFlag pressInteraction, MutableFlag pressed, MutableFlag dragged, Animatable offset, Continuation continuation) {
        super(3, continuation);
        this.interactionSource = interactionSource;
        this.pressInteraction = pressInteraction;
        this.pressed = pressed;
        this.dragged = dragged;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object scopeArg, Object positionArg, Object continuationArg) {
        CoroutineScopeHolder scopeHolder = (CoroutineScopeHolder) scopeArg;
        Continuation continuation = (Continuation) continuationArg;
        MutableFlag draggedFlag = this.dragged;
        Animatable offsetState = this.offset;
        ColorAnimationEffect animationEffect = new ColorAnimationEffect(this.interactionSource, this.pressInteraction, this.pressed, draggedFlag, offsetState, continuation);
        Unit unit = Unit.INSTANCE;
        animationEffect.invokeSuspend(unit);
        return unit;
    }

    /**
     * The body has no suspension point, so it finishes in one pass; throwOnFailure rethrows first
     * if the result carries a failure. The Subscription is emitted before it is stored, and offset
     * must be a FloatStateImpl at run time or the cast fails.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSuspended coroutineSuspended = CoroutineSuspended.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Subscription subscription = new Subscription();
        this.interactionSource.emit(subscription);
        this.pressInteraction.setValue(subscription);
        this.pressed.setValue(true);
        this.dragged.setValue(false);
        ((FloatStateImpl) this.offset).setFloatValue(0.0f);
        return Unit.INSTANCE;
    }
}
