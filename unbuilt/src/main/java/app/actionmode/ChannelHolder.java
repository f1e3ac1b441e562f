/*
 * Owns a channel, and close() passes y4.m_2.a to that channel's l() method.
 */
package app.actionmode;

public final class ChannelHolder implements g0.g_2 {
    public final y5.c_2 channel = y5.j_2.a(0, 7, null);

    @Override
    public final void close() {
        this.channel.l(y4.m_2.a);
    }
}
