/*
 * Keeps the arguments of one PopupLayout.PopupSurface call and repeats it when invoke runs. The
 * eleven stored values go back in constructor order, followed by the composer, the stored changed
 * with bit 0 set and passed through p0.q_2.B, and changedFlags unchanged.
 */
package app.ui.components;

public final class ComponentLambda implements m5.e_2 {
    public final String label;

    public final m5.a_2 icon;

    public final f1.n_2 textStyle;

    public final boolean enabled;

    public final float width;

    public final float height;

    public final float padding;

    /**
     * Typed TextButtonColors, unlike the ComponentState that ButtonLambda stores under the same
     * name.
     */
    public final TextButtonColors colors;

    public final v.c1_2 shape;

    public final r2.o0_2 border;

    public final p.v0_2 elevation;

    public final int changed;

    public final int changedFlags;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The invoke parameter of the same name is ignored; for example, a stored 2 becomes 3
        // before p0.q_2.B.
        int changed0 = p0.q_2.B(this.changed | 1);
        PopupLayout.PopupSurface(this.label, this.icon, this.textStyle, this.enabled, this.width, this.height, this.padding, this.colors, this.shape, this.border, this.elevation, ((p0.k_2) composer), changed0, this.changedFlags);
        return y4.m_2.a;
    }

    public ComponentLambda(String label, m5.a_2 icon, f1.n_2 textStyle, boolean enabled, float width, float height, float padding, TextButtonColors colors, v.c1_2 shape, r2.o0_2 border, p.v0_2 elevation, int changed, int changedFlags) {
        super();
        this.label = label;
        this.icon = icon;
        this.textStyle = textStyle;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.colors = colors;
        this.shape = shape;
        this.border = border;
        this.elevation = elevation;
        this.changed = changed;
        this.changedFlags = changedFlags;
    }
}
