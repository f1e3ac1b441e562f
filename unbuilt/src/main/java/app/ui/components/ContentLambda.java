/*
 * Keeps eleven DrawAnimatedSpinner arguments plus a flag word. invoke returns them in field order
 * with the composer it is given, and the flag word goes in with bit 0 set, passed through
 * p0.q_2.B. The changed argument of invoke is not read.
 */
package app.ui.components;

import java.util.List;

/** Lambda that re-runs DrawAnimatedSpinner with the captured arguments. */
public final class ContentLambda implements m5.e_2 {
    public final boolean enabled;

    public final m5.a_2 icon;

    public final f1.n_2 textStyle;

    /**
     * Typed FrameTimer despite its name; it fills the spinner's fourth argument.
     */
    public final FrameTimer colors;

    public final v.e1_2 contentPadding;

    /**
     * Typed ComponentState despite its name; it fills the spinner's sixth argument.
     */
    public final ComponentState shape;

    public final long color;

    public final float elevation;

    /**
     * Raw List; element types are not checked here and are passed on as given.
     */
    public final List items;

    public final r2.o0_2 border;

    public final z0.e_2 modifier;

    public final int changed;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // For example, a stored 0 is forwarded as p0.q_2.B(1), and a stored 1 goes through
        // unchanged.
        int changed0 = p0.q_2.B(this.changed | 1);
        SpinnerKt.DrawAnimatedSpinner(this.enabled, this.icon, this.textStyle, this.colors, this.contentPadding, this.shape, this.color, this.elevation, this.items, this.border, this.modifier, ((p0.k_2) composer), changed0);
        return y4.m_2.a;
    }

    public ContentLambda(boolean enabled, m5.a_2 icon, f1.n_2 textStyle, FrameTimer colors, v.e1_2 contentPadding, ComponentState shape, long color, float elevation, List items, r2.o0_2 border, z0.e_2 modifier, int changed) {
        super();
        this.enabled = enabled;
        this.icon = icon;
        this.textStyle = textStyle;
        this.colors = colors;
        this.contentPadding = contentPadding;
        this.shape = shape;
        this.color = color;
        this.elevation = elevation;
        this.items = items;
        this.border = border;
        this.modifier = modifier;
        this.changed = changed;
    }
}
