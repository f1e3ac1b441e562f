/*
 * Holds one View's action-mode state: the ActionMode once started, the pending task fields, and
 * ActionModeCallback instances of kinds 0 to 2 that point back at this session. a() runs each
 * request as a ScreenOffOrWarmupTask through f1_2.b with mutatorMutex.
 */
package app.actionmode;

import android.view.ActionMode;
import android.view.View;

import d1.x_2;

import p.f1_2;

public final class ActionModeSession implements k0.f_2 {
    public final View view;
    public final m5.a_2 onDismiss;
    public final m5.c_2 callback;
    public final f1_2 mutatorMutex;
    /**
     * Set by DeferredTask kind 0 and left null when the start fails; ActionModeCallback kinds 1
     * and 2 skip their call while it is null.
     */
    public ActionMode actionMode;
    public final x_2 lazyInvalidator;
    public Runnable pendingRunnable;
    public DeferredTask pendingTask;
    public final ActionModeCallback invalidateAction;
    public final ActionModeCallback invalidateRectAction;

    public ActionModeSession(View view2, m5.c_2 callback2, m5.a_2 onDismiss2) {
        this.view = view2;
        this.callback = callback2;
        this.onDismiss = onDismiss2;
        this.mutatorMutex = new f1_2();
        ActionModeCallback actionModeCallback = new ActionModeCallback(this, 0);
        this.lazyInvalidator = new x_2(actionModeCallback);
        this.invalidateAction = new ActionModeCallback(this, 1);
        this.invalidateRectAction = new ActionModeCallback(this, 2);
    }

    @Override
    public final Object a(k0.e_2 request, e5.i_2 continuation) {
        ScreenOffOrWarmupTask screenOffOrWarmupTask = new ScreenOffOrWarmupTask(this, request, null, 0);
        Object result = f1_2.b(this.mutatorMutex, screenOffOrWarmupTask, continuation);
        // COROUTINE_SUSPENDED passes through as is; any other result becomes y4.m_2.a.
        if (result == d5.a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return y4.m_2.a;
    }
}
