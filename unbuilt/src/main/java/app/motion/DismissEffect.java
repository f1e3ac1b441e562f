/*
 * Suspend block run against a DensityWrapper. Mode 0 sets the controller's started flag and any
 * other mode sets stopped; then controller.job is resumed with null if it still reports active.
 * create makes a copy bound to a new completion. invoke builds such a copy and runs its body at
 * once, so nothing here suspends.
 */
package app.motion;

import app.effects.Cancellable;

public final class DismissEffect extends e5.i_2 implements m5.e_2
{
    public final int mode;
    public final DensityWrapper controller;

    public DismissEffect(final DensityWrapper controller, final c5.c_2 completion, final int mode) {
        super(2, completion);
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final c5.c_2 create(final Object o, final c5.c_2 completion) {
        // Any mode other than 0 becomes 1 in the copy, so an instance made with mode 5 still takes
        // the stopped branch, like its original.
        switch (this.mode) {
            default: {
                return new DismissEffect(this.controller, completion, 1);
            }
            case 0: {
                return new DismissEffect(this.controller, completion, 0);
            }
        }
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final w5.u_2 scope = (w5.u_2) o;
        final c5.c_2 completion = (c5.c_2) o2;
        switch (this.mode) {
            default: {
                // The new copy's body runs directly with y4.m_2.a, and that same value is
                // returned, whatever the mode.
                final DismissEffect effect = (DismissEffect) this.create(scope, completion);
                final y4.m_2 instance = y4.m_2.a;
                effect.invokeSuspend(instance);
                return instance;
            }
            case 0: {
                final DismissEffect effect = (DismissEffect) this.create(scope, completion);
                final y4.m_2 instance = y4.m_2.a;
                effect.invokeSuspend(instance);
                return instance;
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final int mode = this.mode;
        final y4.m_2 instance = y4.m_2.a;
        final DensityWrapper controller = this.controller;
        switch (mode) {
            default: {
                // The flag is set even when the job is no longer active; only the resume call
                // depends on isActive.
                s.b_2.V(o);
                controller.stopped = true;
                final Cancellable job = controller.job;
                if (job.isActive()) {
                    job.resume(null);
                }
                return instance;
            }
            case 0: {
                s.b_2.V(o);
                controller.started = true;
                final Cancellable job2 = controller.job;
                if (job2.isActive()) {
                    job2.resume(null);
                }
                return instance;
            }
        }
    }
}
