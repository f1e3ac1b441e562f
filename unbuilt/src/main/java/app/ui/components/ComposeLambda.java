/*
 * Compose lambda that takes a composer and an Integer of change flags, with its branch fixed by
 * mode at construction. Modes 0 to 3 call composerImpl.N with the flag bits and run action only
 * when it returns true, otherwise calling composerImpl.Q(); mode 1 also wraps action in a node
 * setup. Any other mode hands action to y.q_2.e. Every branch returns y4.m_2.a.
 */
package app.ui.components;

public final class ComposeLambda implements m5.e_2 {
    public final int mode;

    public final z0.e_2 action;

    // Always runs the default branch; the int argument is not used.
    public ComposeLambda(z0.e_2 action, int ignored) {
        this.mode = 4;
        this.action = action;
    }

    /**
     * The byte marker only keeps this constructor apart from the two-argument one; mode is used as
     * given, and any value other than 0 to 3 falls to the default branch.
     */
    public ComposeLambda(z0.e_2 action, int mode, byte marker) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        int mode = this.mode;
        p0.k_2 composer = (p0.k_2) object0;
        Integer changed = (Integer) object1;
        switch (mode) {
            case 0: {
                int flags = changed;
                // z is false only when the low two bits are exactly 2: flags 2 or 6 give false,
                // while flags 0, 1 or 3 give true. flags & 1 passes just the lowest bit.
                boolean z = (flags & 3) != 2;
                p0.f0_2 composerImpl = (p0.f0_2) composer;
                if (composerImpl.N(flags & 1, z)) {
                    this.action.b(v.l1_2.a, composer, 0);
                } else {
                    composerImpl.Q();
                }
                return y4.m_2.a;
            }
            case 1: {
                int flags = changed;
                boolean z = (flags & 3) != 2;
                p0.f0_2 composerImpl = (p0.f0_2) composer;
                if (composerImpl.N(flags & 1, z)) {
                    e2.m0_2 measurePolicy = v.m_2.d(f1.c_2.d, false);
                    // Long.hashCode folds the two halves together as (int)(T ^ (T >>> 32)); for
                    // example T = 0x100000002 gives 3.
                    int keyHash = Long.hashCode(composerImpl.T);
                    p0.m1_2 localMap = composerImpl.l();
                    f1.n_2 modifier = f1.a_2.c(f1.k_2.a, composer);
                    // After Y, composerImpl.S picks between k and i0; exactly one of the two runs
                    // before the values below are set.
                    composerImpl.Y();
                    if (composerImpl.S) {
                        composerImpl.k();
                    } else {
                        composerImpl.i0();
                    }
                    p0.q_2.z(measurePolicy, g2.d_2.d, composer);
                    p0.q_2.z(localMap, g2.d_2.c, composer);
                    p0.q_2.z(keyHash, g2.d_2.e, composer);
                    p0.q_2.v(composer);
                    p0.q_2.z(modifier, g2.d_2.b, composer);
                    // action runs after measurePolicy, localMap, keyHash and modifier are set and
                    // before p(true), so its calls fall between those steps.
                    this.action.invoke(composer, 0);
                    composerImpl.p(true);
                } else {
                    composerImpl.Q();
                }
                return y4.m_2.a;
            }
            case 2: {
                int flags = changed;
                boolean z = (flags & 3) != 2;
                p0.f0_2 composerImpl = (p0.f0_2) composer;
                if (composerImpl.N(flags & 1, z)) {
                    this.action.invoke(composer, 0);
                } else {
                    composerImpl.Q();
                }
                return y4.m_2.a;
            }
            // Cases 2 and 3 run the same code, so a change meant for both must be made in each.
            case 3: {
                int flags = changed;
                boolean z = (flags & 3) != 2;
                p0.f0_2 composerImpl = (p0.f0_2) composer;
                if (composerImpl.N(flags & 1, z)) {
                    this.action.invoke(composer, 0);
                } else {
                    composerImpl.Q();
                }
                return y4.m_2.a;
            }
            default: {
                // The caller's changed value is ignored here; the flags passed on always come from
                // p0.q_2.B(7).
                int flags = p0.q_2.B(7);
                y.q_2.e(this.action, composer, flags);
                return y4.m_2.a;
            }
        }
    }
}
