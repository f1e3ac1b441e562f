/*
 * Two-argument callback that calls AttachBootTask.ActionBarEntry again with the stored flags and
 * token. It uses the first argument as the composer and ignores the second.
 */
package app.actionmode;

import p0.q_2;

public final class ContentCallback implements m5.e_2 {
    public final int kind;
    public final int flags;
    public final long token;
    public final int changedFlags;

    /**
     * Arguments arrive in the order flags, changedFlags, kind, token, which is not field order.
     */
    public ContentCallback(int i, int i2, int i3, long j) {
        this.kind = i3;
        this.flags = i;
        this.token = j;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0:
                // changedFlags gets its 1 bit set before it passes through q_2.B.
                int changed = q_2.B(this.changedFlags | 1);
                AttachBootTask.ActionBarEntry(this.flags, this.token, (p0.k_2) arg0, changed);
                return y4.m_2.a;
            default:
                int value = q_2.B(this.changedFlags | 1);
                AttachBootTask.ActionBarEntry(this.flags, this.token, (p0.k_2) arg0, value);
                return y4.m_2.a;
        }
    }

}
