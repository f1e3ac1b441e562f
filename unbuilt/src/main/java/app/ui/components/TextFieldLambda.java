/*
 * Holds the sixteen arguments of one PopupLayout.PopupField call and repeats it on invoke with the
 * given composer. No flag word is kept: invoke always passes p0.q_2.B(385) and ignores its own
 * changed argument.
 */
package app.ui.components;

public final class TextFieldLambda implements m5.e_2 {
    public final String title;

    public final f1.n_2 textStyle;

    public final long color;

    public final long containerColor;

    public final String subtitle;

    public final long subtitleColor;

    public final String label;

    public final long labelColor;

    public final m5.e_2 icon;

    public final m5.f_2 onClick;

    /**
     * Typed ComponentState, passed between onClick and enabled.
     */
    public final ComponentState colors;

    public final boolean enabled;

    public final float width;

    public final float height;

    public final float padding;

    public final m5.e_2 content;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The fixed 385 takes the place of the per-call flag word that holders such as
        // ButtonLambda store and adjust.
        int changed0 = p0.q_2.B(385);
        PopupLayout.PopupField(this.title, this.textStyle, this.color, this.containerColor, this.subtitle, this.subtitleColor, this.label, this.labelColor, this.icon, this.onClick, this.colors, this.enabled, this.width, this.height, this.padding, this.content, ((p0.k_2) composer), changed0);
        return y4.m_2.a;
    }

    public TextFieldLambda(String title, f1.n_2 textStyle, long color, long containerColor, String subtitle, long subtitleColor, String label, long labelColor, m5.e_2 icon, m5.f_2 onClick, ComponentState colors, boolean enabled, float width, float height, float padding, m5.e_2 content, int marker) {
        super();
        this.title = title;
        this.textStyle = textStyle;
        this.color = color;
        this.containerColor = containerColor;
        this.subtitle = subtitle;
        this.subtitleColor = subtitleColor;
        this.label = label;
        this.labelColor = labelColor;
        this.icon = icon;
        this.onClick = onClick;
        this.colors = colors;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.content = content;
    }
}
