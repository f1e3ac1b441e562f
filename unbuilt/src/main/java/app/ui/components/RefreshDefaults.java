/*
 * Shared refresh defaults: an indicator height of 20, a text color taken from m1.t_2.c, and a text
 * style built from that color with size o5.a_2.x(14).
 */
package app.ui.components;

public abstract class RefreshDefaults {
    public static final long defaultTextColor = m1.t_2.c;
    public static final float INDICATOR_HEIGHT;
    public static final r2.o0_2 defaultTextStyle;

    static {
        INDICATOR_HEIGHT = 20f;
        s.b_2.E(new String[]{"Pull down to refresh", "Release to refresh", "Refreshing...", "Refreshed successfully"});
        defaultTextStyle = new r2.o0_2(defaultTextColor, o5.a_2.x(14), v2.k_2.i, 0L, 0, 0L, 0xFFFFF8);
    }
}
