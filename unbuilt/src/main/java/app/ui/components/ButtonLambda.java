/*
 * Holds every argument of one PopupLayout.PopupOverlay call so the call can be repeated when
 * invoke receives a composer. The constructor copies eighteen values in PopupOverlay's parameter
 * order. invoke hands sixteen of them back unchanged and adds the composer plus two flag words
 * derived from changed and defaultFlags.
 */
package app.ui.components;

public final class ButtonLambda implements m5.e_2 {
    public final String title;

    public final long color;

    public final long containerColor;

    public final long contentColor;

    public final String subtitle;

    public final long iconColor;

    public final m5.e_2 icon;

    public final z0.e_2 modifier;

    public final float width;

    public final float height;

    public final float padding;

    public final ComponentState colors;

    public final f1.n_2 textStyle;

    public final String label;

    public final boolean enabled;

    public final m5.e_2 content;

    /**
     * Flag word from the original call; invoke sets bit 0 before passing it through p0.q_2.B, so a
     * stored 4 goes in as 5.
     */
    public final int changed;

    /**
     * Passed through p0.q_2.B without the bit 0 change that is applied to changed.
     */
    public final int defaultFlags;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The invoke parameter named changed is never read; only the stored fields feed the call.
        int changed0 = p0.q_2.B(this.changed | 1);
        int changed1 = p0.q_2.B(this.defaultFlags);
        // Argument order must follow PopupOverlay's parameter list exactly; adjacent longs and
        // floats share types, so a swap would still compile but move values.
        PopupLayout.PopupOverlay(this.title, this.color, this.containerColor, this.contentColor, this.subtitle, this.iconColor, this.icon, this.modifier, this.width, this.height, this.padding, this.colors, this.textStyle, this.label, this.enabled, this.content, ((p0.k_2) composer), changed0, changed1);
        return y4.m_2.a;
    }

    public ButtonLambda(String title, long color, long containerColor, long contentColor, String subtitle, long iconColor, m5.e_2 icon, z0.e_2 modifier, float width, float height, float padding, ComponentState colors, f1.n_2 textStyle, String label, boolean enabled, m5.e_2 content, int changed, int defaultFlags) {
        super();
        this.title = title;
        this.color = color;
        this.containerColor = containerColor;
        this.contentColor = contentColor;
        this.subtitle = subtitle;
        this.iconColor = iconColor;
        this.icon = icon;
        this.modifier = modifier;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.colors = colors;
        this.textStyle = textStyle;
        this.label = label;
        this.enabled = enabled;
        this.content = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }
}
