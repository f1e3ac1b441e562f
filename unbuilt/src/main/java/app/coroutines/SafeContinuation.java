/*
 * Wraps a continuation so that it is resumed through this wrapper at most once. The result field
 * moves between CoroutineSuspended sentinels by compare-and-set. While it holds UNDECIDED, a
 * resume stores the value in the field. While it holds COROUTINE_SUSPENDED, a resume swaps in
 * RESUMED and forwards the value to the delegate. Any other state makes the resume throw.
 */
package app.coroutines;

import suspension.CoroutineSuspended;

import frames.CoroutineStackFrame;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeContinuation implements Continuation, CoroutineStackFrame {
    public static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    public final Continuation delegate;
    private volatile Object result;

    public SafeContinuation(Continuation continuation) {
        CoroutineSuspended suspended = CoroutineSuspended.COROUTINE_SUSPENDED;
        this.delegate = continuation;
        // Starting as COROUTINE_SUSPENDED makes the first resume forward straight to the delegate.
        this.result = suspended;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        // Returns the delegate as the caller frame only when it is itself a stack frame, otherwise
        // null.
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final void resumeWith(Object value) {
        // Starts again from a fresh read whenever a compare-and-set loses a race and the field has
        // moved to another state.
        while (true) {
            Object current = this.result;
            CoroutineSuspended undecided = CoroutineSuspended.UNDECIDED;
            if (current == undecided) {
                AtomicReferenceFieldUpdater updater = RESULT_UPDATER;
                do {
                    if (updater.compareAndSet(this, undecided, value)) {
                        return;
                    }
                } while (updater.get(this) == undecided);
            } else {
                CoroutineSuspended suspended = CoroutineSuspended.COROUTINE_SUSPENDED;
                if (current != suspended) {
                    // Reached once a value has been stored or RESUMED has been set, so a second
                    // resume fails here.
                    throw new IllegalStateException("Already resumed");
                }
                AtomicReferenceFieldUpdater updater = RESULT_UPDATER;
                CoroutineSuspended resumed = CoroutineSuspended.RESUMED;
                do {
                    // Setting RESUMED before calling the delegate means only the thread that wins
                    // the swap forwards the value.
                    if (updater.compareAndSet(this, suspended, resumed)) {
                        this.delegate.resumeWith(value);
                        return;
                    }
                } while (updater.get(this) == suspended);
            }
        }
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }
}
