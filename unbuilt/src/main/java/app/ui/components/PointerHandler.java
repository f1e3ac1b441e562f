/*
 * Pointer input handler whose branch is chosen by kind, with one shared instance for each of kinds
 * 0, 1 and 2. Every kind makes the same r.b3_2.d call with a new g2.b1_2(19).
 */
package app.ui.components;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerHandler implements PointerInputEventHandler {
    public static final PointerHandler scrollHandler;
    public static final PointerHandler flingHandler;
    public static final PointerHandler dragHandler;
    public final int kind;

    static {
        scrollHandler = new PointerHandler(0);
        flingHandler = new PointerHandler(1);
        dragHandler = new PointerHandler(2);
    }

    public PointerHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(a2.g0_2 scope, c5.c_2 continuation) {
        Object result;
        switch (kind) {
            case 0 -> result = r.b3_2.d(scope, new g2.b1_2(19), continuation);
            case 1 -> result = r.b3_2.d(scope, new g2.b1_2(19), continuation);
            default -> result = r.b3_2.d(scope, new g2.b1_2(19), continuation);
        }
        // If the call suspended, the suspension marker goes back up so the caller can resume
        // later; otherwise y4.m_2.a is returned.
        return result != d5.a_2.COROUTINE_SUSPENDED ? y4.m_2.a : result;
    }
}
