/*
 * Installs an ActionModeSession under k0.g_2.b and a content value under k0.g_2.a around
 * actionSink, adding only what is not already present. ActionBarDispatch reads both keys and
 * routes on them. With both set it calls actionSink directly; with content only it goes through
 * ActionBarLocal to ActionBarHost, which adds the session. With the session only it defers to
 * AttachBootTask.ActionBarMenuContent, and with neither it uses ActionBarContent, which adds both.
 * Sessions are made by rememberActionModeHost, keyed to the current View, and sendPendingIntent is
 * a separate helper that fires a PendingIntent with SDK-dependent options.
 */
package app.actionmode;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.zalnevia.module.ui.StateSupplier2;
import com.zalnevia.module.ui.SwitchableScreenLambda;

import e2.m0_2;

import g3.b0_2;

import app.ui.components.q0_2;

import h2.l0_2;

import p0.f0_2;
import p0.i1_2;
import p0.m1_2;
import p0.n2_2;
import p0.q1_2;
import p0.q_2;
import p0.r1_2;
import p0.y0_2;

public abstract class ActionBarComposables {

    public static final z0.e_2 overlayLambda;
    public static final z0.e_2 contentLambda;

    public static final void ActionBarContent(f1.n_2 modifier, z0.e_2 actionSink, p0.k_2 composer, int id2) {
        f0_2 composerImpl = (f0_2) composer;
        composerImpl.W(790527681);
        // A parameter's slot is checked only when its mask in id2 is clear. Mask 6 is modifier,
        // set to 4 when composerImpl.f reports true and 2 otherwise. Mask 48 is actionSink, set to
        // 32 or 16 from composerImpl.h. Example: id2 = 0 with both checks false gives dirty = 18.
        int dirty = (id2 & 6) == 0 ? (composerImpl.f(modifier) ? 4 : 2) | id2 : id2;
        if ((id2 & 48) == 0) {
            dirty |= composerImpl.h(actionSink) ? 32 : 16;
        }
        // (dirty & 19) != 18 is false only when the 16 and 2 bits are set and the 1 bit is clear,
        // as with 18. This flag and dirty & 1 go to composerImpl.N, whose result picks between the
        // body and composerImpl.Q().
        if (!composerImpl.N(dirty & 1, (dirty & 19) != 18)) {
            composerImpl.Q();
        } else {
            Object obj = composerImpl.K();
            p0.c_2 empty = p0.j_2.a;
            // A K() result equal to p0.j_2.a leads to a fresh i1_2 holding null, which is handed
            // to f0; any other result is reused. The same pattern guards onDismiss below.
            if (obj == empty) {
                obj = new i1_2(null, p0.c_2.g);
                composerImpl.f0(obj);
            }
            y0_2 mutableFlag = (y0_2) obj;
            Object overlaysMutation = composerImpl.K();
            if (overlaysMutation == empty) {
                // Captures the same mutableFlag that SwitchableScreenLambda receives, so the
                // session's onDismiss and the lambda share one flag.
                overlaysMutation = new StateSupplier2(mutableFlag, 15);
                composerImpl.f0(overlaysMutation);
            }
            m5.a_2 onDismiss = (m5.a_2) overlaysMutation;
            b0_2 menuDefaults = AttachBootTask.sharedDefaults;
            k0.c_2 activeContent = a.a_2.k(contentLambda, composerImpl, 6);
            ActionModeSession session = rememberActionModeHost(onDismiss, composerImpl, 2);
            // Provides the session under k0.g_2.b and activeContent under k0.g_2.a, the two keys
            // that ActionBarDispatch tests.
            q1_2[] providers = {k0.g_2.b.a(session), k0.g_2.a.a(activeContent)};
            q_2.b(providers, z0.j_2.d(1070596993, new SwitchableScreenLambda(modifier, mutableFlag, actionSink, activeContent, onDismiss), composerImpl), composerImpl, 56);
        }
        // Reached on both branches. The q0_2 stored in scope.d keeps the caller's id2 rather than
        // dirty, with 5 as its last argument, where the other entry points use 4, 2 and 1.
        r1_2 scope = composerImpl.r();
        if (scope != null) {
            scope.d = new q0_2(
                    modifier,
                    actionSink,
                    id2,
                    5
            );
        }
    }

    public static final void ActionBarDispatch(f1.n_2 modifier, z0.e_2 actionSink, p0.k_2 composer, int id2) {
        f0_2 composerImpl = (f0_2) composer;
        composerImpl.W(155925518);
        int dirty = (id2 & 6) == 0 ? (composerImpl.f(modifier) ? 4 : 2) | id2 : id2;
        if ((id2 & 48) == 0) {
            dirty |= composerImpl.h(actionSink) ? 32 : 16;
        }
        if (composerImpl.N(dirty & 1, (dirty & 19) != 18)) {
            // Supply only the locals that no enclosing host has provided yet.
            boolean hasContent = composerImpl.j(k0.g_2.a) != null;
            boolean hasSession = composerImpl.j(k0.g_2.b) != null;
            // With both present nothing new is provided. The q_2.z calls set measurePolicy,
            // locals, compositeKey and the materialized modifier in that order, with q_2.v just
            // before the last one, and then actionSink runs.
            if (hasContent && hasSession) {
                composerImpl.V(-1977187922);
                m0_2 measurePolicy = v.m_2.d(f1.c_2.d, true);
                int compositeKey = Long.hashCode(composerImpl.T);
                m1_2 locals = composerImpl.l();
                f1.n_2 materialized = f1.a_2.c(modifier, composerImpl);
                g2.e_2.a_3.getClass();
                composerImpl.Y();
                if (composerImpl.S) {
                    composerImpl.k();
                } else {
                    composerImpl.i0();
                }
                q_2.z(measurePolicy, g2.d_2.d, composerImpl);
                q_2.z(locals, g2.d_2.c, composerImpl);
                q_2.z(compositeKey, g2.d_2.e, composerImpl);
                q_2.v(composerImpl);
                q_2.z(materialized, g2.d_2.b, composerImpl);
                // dirty >> 3 & 14 moves actionSink's 16/32 bits down to 2/4; for example, dirty 36
                // gives 4.
                actionSink.invoke(composerImpl, Integer.valueOf(dirty >> 3 & 14));
                composerImpl.p(true);
                composerImpl.p(false);
            } else if (hasContent) {
                composerImpl.V(-1976997706);
                // dirty & 126 forwards both parameter slots and clears the 1 bit; the other two
                // branches pass the same value.
                ActionBarLocal(modifier, actionSink, composerImpl, dirty & 126);
                composerImpl.p(false);
            } else if (hasSession) {
                composerImpl.V(-1976846922);
                AttachBootTask.ActionBarMenuContent(modifier, actionSink, composerImpl, dirty & 126);
                composerImpl.p(false);
            } else {
                composerImpl.V(-1976716505);
                ActionBarContent(modifier, actionSink, composerImpl, dirty & 126);
                composerImpl.p(false);
            }
        } else {
            composerImpl.Q();
        }
        r1_2 scope = composerImpl.r();
        if (scope != null) {
            scope.d = new q0_2(
                    modifier,
                    actionSink,
                    id2,
                    4
            );
        }
    }

    public static final void ActionBarLocal(
            f1.n_2 modifier,
            z0.e_2 actionSink,
            p0.k_2 composer,
            int id2
    ) {
        f0_2 composerImpl = (f0_2) composer;
        composerImpl.W(2064964257);
        int dirty = (id2 & 6) == 0 ? (composerImpl.f(modifier) ? 4 : 2) | id2 : id2;
        if ((id2 & 48) == 0) {
            dirty |= composerImpl.h(actionSink) ? 32 : 16;
        }
        if (!composerImpl.N(dirty & 1, (dirty & 19) != 18)) {
            composerImpl.Q();
        } else {
            // dirty << 3 & 896 moves actionSink's bits into ActionBarHost's third slot (128/256),
            // and dirty & 14 keeps the modifier slot. The 48 fills the null second slot, so
            // ActionBarHost skips its check. Example: dirty 36 (4 | 32) gives 256 | 4 | 48 = 308.
            ActionBarHost(
                    modifier,
                    actionSink,
                    composerImpl,
                    dirty << 3 & 896 | (dirty & 14 | 48)
            );
        }
        r1_2 scope = composerImpl.r();
        if (scope != null) {
            scope.d = new q0_2(
                    modifier,
                    actionSink,
                    id2,
                    2
            );
        }
    }

    public static final void ActionBarHost(
            f1.n_2 modifier,
            z0.e_2 actionSink,
            p0.k_2 composer,
            int id2
    ) {
        f0_2 composerImpl = (f0_2) composer;
        composerImpl.W(771959668);
        int dirty = (id2 & 6) == 0 ? (composerImpl.f(modifier) ? 4 : 2) | id2 : id2;
        // The second parameter slot is always passed as null here.
        if ((id2 & 48) == 0) {
            dirty |= composerImpl.h(null) ? 32 : 16;
        }
        if ((id2 & 384) == 0) {
            dirty |= composerImpl.h(actionSink) ? 256 : 128;
        }
        // 147 covers the 1, 2, 16 and 128 bits. The 308 from the ActionBarLocal example gives 308
        // & 147 = 16, which is not 146, so the second argument to N is true.
        if (!composerImpl.N(dirty & 1, (dirty & 147) != 146)) {
            composerImpl.Q();
        } else {
            Object obj = composerImpl.K();
            p0.c_2 empty = p0.j_2.a;
            if (obj == empty) {
                obj = new i1_2(null, p0.c_2.g);
                composerImpl.f0(obj);
            }
            y0_2 mutableFlag = (y0_2) obj;
            Object overlaysMutation = composerImpl.K();
            if (overlaysMutation == empty) {
                overlaysMutation = new StateSupplier2(mutableFlag, 14);
                composerImpl.f0(overlaysMutation);
            }
            // When reached from ActionBarDispatch through ActionBarLocal, the content local is
            // already set, so only the session is provided below.
            ActionModeSession session = rememberActionModeHost((m5.a_2) overlaysMutation, composerImpl, 0);
            q_2.a(k0.g_2.b.a(session), z0.j_2.d(-291176396, new com.zalnevia.module.ui.ScreenContentLambda(modifier, mutableFlag, actionSink, 7), composerImpl), composerImpl, 56);
        }
        r1_2 scope = composerImpl.r();
        if (scope != null) {
            scope.d = new q0_2(
                    modifier,
                    actionSink,
                    id2,
                    1
            );
        }
    }

    public static final ActionModeSession rememberActionModeHost(
            m5.a_2 onDismiss,
            p0.k_2 composer,
            int id2
    ) {
        // The View comes from the l0_2.f provider. A new session is built when
        // composerImpl.f(view) reports a change or the slot holds p0.j_2.a, so a different view
        // gets a fresh session. Its callback argument is null on this path.
        n2_2 localView = l0_2.f;
        f0_2 composerImpl = (f0_2) composer;
        View view = (View) composerImpl.j(localView);
        boolean viewChanged = composerImpl.f(view);
        Object cached = composerImpl.K();
        p0.c_2 empty = p0.j_2.a;
        if (viewChanged || cached == empty) {
            cached = new ActionModeSession(view, null, onDismiss);
            composerImpl.f0(cached);
        }
        ActionModeSession session = (ActionModeSession) cached;
        boolean sessionChanged = composerImpl.h(session);
        Object effect = composerImpl.K();
        // The kind-3 callback is rebuilt whenever composerImpl.h reports a different session; when
        // invoked, it calls lazyInvalidator.d() and returns a c.c_2 over the session.
        if (sessionChanged || effect == empty) {
            effect = new ActionModeCallback(session, 3);
            composerImpl.f0(effect);
        }
        q_2.e(session, (m5.c_2) effect, composer);
        return session;
    }

    static {
        e0.a_2 overlayFactory = new e0.a_2(1);
        overlayLambda = new z0.e_2(
                636288403,
                false,
                overlayFactory
        );
        e0.a_2 contentFactory = new e0.a_2(2);
        contentLambda = new z0.e_2(
                -1357803046,
                false,
                contentFactory
        );
    }

    public static void sendPendingIntent(PendingIntent pendingIntent) {
        try {
            // From API 34 the send carries an ActivityOptions bundle whose background-start mode
            // is set through BackgroundStartCompat: the default mode from API 36, the allowed mode
            // on 34 and 35.
            if (Build.VERSION.SDK_INT >= 34) {
                try {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    if (Build.VERSION.SDK_INT >= 36) {
                        com.zalnevia.module.BackgroundStartCompat.setBackgroundStartModeDefault(options);
                    } else {
                        com.zalnevia.module.BackgroundStartCompat.setBackgroundStartModeAllowed(options);
                    }
                    pendingIntent.send(options.toBundle());
                } catch (PendingIntent.CanceledException e) {
                    Log.e("TextClassification", "error sending pendingIntent: " + pendingIntent + " error: " + e);
                }
            } else {
                // Below API 34 a CanceledException is not caught here; the outer catch rethrows it
                // unchanged through rethrowUnchecked.
                pendingIntent.send();
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchanged. The
        // RuntimeException return type is never produced and only lets callers write throw.
        throw (T) thrown;
    }
}
