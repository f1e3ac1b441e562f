/*
 * Four shared pointer handlers that differ only in kind. invoke treats the scope as an a2.t0_2 and
 * passes W0 a DelayedOffTask of the matching kind plus the continuation. A finished result becomes
 * y4.m_2.a, and the suspension marker is returned as is so the caller suspends too.
 */
package app.motion;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerHandler implements PointerInputEventHandler {
    public static final PointerHandler ON_DOWN = new PointerHandler(0);
    public static final PointerHandler ON_UP = new PointerHandler(1);
    public static final PointerHandler ON_MOVE = new PointerHandler(2);
    public static final PointerHandler ON_CANCEL = new PointerHandler(3);
    public final int kind;

    public PointerHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(a2.g0_2 scope, c5.c_2 c_) {
        switch (kind) {
            case 0: {
                DelayedOffTask c = new DelayedOffTask(0, null);
                // The scope must be an a2.t0_2, or the cast throws ClassCastException before W0
                // runs.
                Object result = ((a2.t0_2) scope).W0(c, c_);
                // Whatever W0 returns when it completes without suspending is dropped in favour of
                // y4.m_2.a.
                if (result != d5.a_2.COROUTINE_SUSPENDED) {
                    return y4.m_2.a;
                }
                return result;
            }
            case 1: {
                DelayedOffTask c = new DelayedOffTask(1, null);
                Object result = ((a2.t0_2) scope).W0(c, c_);
                if (result != d5.a_2.COROUTINE_SUSPENDED) {
                    return y4.m_2.a;
                }
                return result;
            }
            case 2: {
                DelayedOffTask c = new DelayedOffTask(2, null);
                Object result = ((a2.t0_2) scope).W0(c, c_);
                if (result != d5.a_2.COROUTINE_SUSPENDED) {
                    return y4.m_2.a;
                }
                return result;
            }
            // Every kind outside 0 to 2 uses DelayedOffTask kind 3, so new PointerHandler(7)
            // behaves like ON_CANCEL.
            default: {
                DelayedOffTask c = new DelayedOffTask(3, null);
                Object result = ((a2.t0_2) scope).W0(c, c_);
                if (result != d5.a_2.COROUTINE_SUSPENDED) {
                    return y4.m_2.a;
                }
                return result;
            }
        }
    }
}
