/*
 * Runs one of two suspendable gesture steps, selected by mode, and keeps label, pointer and
 * timeout as fields so that a suspended step can be resumed. Mode 0 waits for touch slop through
 * SlopDetection.awaitTouchSlop, passing a PointerCallback over a shared Ref.LongRef, and turns the
 * outcome into ProgressMode.Drag, Up or Cancel. Mode 1 reads the uptime of a given PointerEvent
 * and keeps awaiting pointer changes until one arrives at least 40 ms later, then returns that
 * event. invoke builds a fresh instance through create, which stores the receiver in pointer, and
 * starts its invokeSuspend at label 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package gesture

import app.pointer.PointerEvent
import app.pointer.PointerState
import app.pointer.ResumeBuilder
import app.pointer.changedToUp
import callback.PointerCallback
import detect.PointerAwait
import detect.SlopDetection
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.RestrictedSuspendLambda
import kotlin.jvm.internal.Ref

/**
 * In every method, mode picks the branch. scrollState is a Ref.LongRef in mode 0 and a
 * PointerEvent in mode 1. timeout is the slop timeout in mode 0, and in mode 1 it is the deadline
 * that is kept across suspension.
 */
class AwaitGestureFunction private constructor(val mode: Int, var timeout: Long, val scrollState: Any?, completion: Continuation<Any?>?) : RestrictedSuspendLambda(2, completion), Function2<ResumeBuilder, Continuation<Any?>, Any?> {
    constructor(timeout: Long, scrollState: Ref.LongRef, completion: Continuation<Any?>?) : this(0, timeout, scrollState, completion)
    var label: Int = 0
    /**
     * Holds the ResumeBuilder receiver, so it is still available when the coroutine resumes.
     */
    var pointer: Any? = null

    constructor(scrollState: PointerEvent, completion: Continuation<Any?>?) : this(1, 0, scrollState, completion)

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each branch builds a new instance with the same mode arguments and the new completion,
        // so every invoke starts from label 0.
        when (mode) {
            0 -> {
                val function = AwaitGestureFunction(timeout, scrollState as Ref.LongRef, completion as Continuation<Any?>)
                function.pointer = value
                return function
            }

            else -> {
                val function = AwaitGestureFunction(scrollState as PointerEvent, completion as Continuation<Any?>)
                function.pointer = value
                return function
            }
        }
    }

    override fun invoke(scope: ResumeBuilder, completion: Continuation<Any?>): Any? {
        when (mode) {
            0 -> return (create(scope, completion) as AwaitGestureFunction).invokeSuspend(Result.success(Unit))
            else -> return (create(scope, completion) as AwaitGestureFunction).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (mode) {
            0 -> {
                val scrollState = scrollState as Ref.LongRef
                val scope: ResumeBuilder
                val slopResult: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    scope = pointer as ResumeBuilder
                    slopResult = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    scope = pointer as ResumeBuilder
                    val callback = PointerCallback(15, scrollState)
                    // pointer and label are stored before the call, so a resume after
                    // COROUTINE_SUSPENDED takes the label 1 branch with the same scope.
                    pointer = scope
                    label = 1
                    slopResult = SlopDetection.awaitTouchSlop(scope, timeout, callback, this)
                    if (slopResult === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                val event: Any
                // The result is Drag only when slop detection returned an event and the masked
                // LongRef value differs from that constant. Otherwise the first change of the
                // current event decides between Up and Cancel.
                event = if (slopResult as PointerEvent? != null && (scrollState.element and 0x7fffffff7fffffffL) != 9205357640488583168L) {
                    ProgressMode.Drag
                } else {
                    val firstEvent = (scope as PointerState).currentEvent.data.changes.first() as PointerEvent
                    // A change that went up is consumed before Up is returned.
                    if (firstEvent.changedToUp()) {
                        firstEvent.consume()
                        ProgressMode.Up
                    } else {
                        ProgressMode.Cancel
                    }
                }
                return event
            }

            else -> {
                val timeoutLong: Long
                val scope: ResumeBuilder
                var event1: PointerEvent
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    timeoutLong = timeout
                    scope = pointer as ResumeBuilder
                    event1 = result.getOrThrow() as PointerEvent
                    // When resuming, an event at or past the deadline is returned at once. An
                    // earlier one falls into the loop to await again.
                    if (event1.uptime >= timeoutLong) {
                        return event1
                    }
                } else {
                    result.getOrThrow()
                    val receiver = pointer as ResumeBuilder
                    val downTime = (scrollState as PointerEvent).uptime
                    val pointerState = receiver as PointerState
                    pointerState.configuration()
                    scope = pointerState
                    // waits until at least 40 ms after the down event
                    timeoutLong = 40L + downTime
                }
                // Example: a down uptime of 100 gives a deadline of 140. A change at 130 loops
                // again, and a change at 145 is returned.
                do {
                    pointer = scope
                    timeout = timeoutLong
                    label = 1
                    val next = PointerAwait.awaitNextChange(scope, this, 3)
                    if (next === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    event1 = next as PointerEvent
                } while (event1.uptime < timeoutLong)
                return event1
            }
        }
    }
}
