/*
 * Performs one action on an ActionModeSession, chosen by kind. Kind 0 runs a given m5.a_2 on the
 * view's handler looper. Kinds 1 and 2 call invalidate and invalidateContentRect on the session's
 * ActionMode when one exists. Any other kind calls lazyInvalidator.d() and returns a c.c_2 over
 * the session.
 */
package app.actionmode;

import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;

import p0.z_2;

public final class ActionModeCallback implements m5.c_2 {
    public final int kind;
    public final ActionModeSession owner;

    public ActionModeCallback(ActionModeSession owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object firstInput) {
        switch (this.kind) {
            case 0:
                m5.a_2 callback = (m5.a_2) firstInput;
                View view = this.owner.view;
                Handler handler = view.getHandler();
                Looper looper = null;
                if (handler != null) {
                    looper = handler.getLooper();
                }
                // With no handler, looper stays null. A caller thread without a looper then runs
                // the callback inline, while one with a looper finds no handler to post to, and
                // the callback is not run.
                if (looper == Looper.myLooper()) {
                    callback.a();
                } else {
                    Handler viewHandler = view.getHandler();
                    if (viewHandler != null) {
                        viewHandler.post(new com.zalnevia.module.system.ExternalControlTask(callback, 4));
                    }
                }
                return y4.m_2.a;
            case 1:
                ActionMode actionMode = this.owner.actionMode;
                if (actionMode != null) {
                    actionMode.invalidate();
                }
                return y4.m_2.a;
            case 2:
                ActionMode rectActionMode = this.owner.actionMode;
                if (rectActionMode != null) {
                    rectActionMode.invalidateContentRect();
                }
                return y4.m_2.a;
            default:
                z_2 effectScope = (z_2) firstInput;
                ActionModeSession session = this.owner;
                session.lazyInvalidator.d();
                return new c.c_2(4, session);
        }
    }

}
