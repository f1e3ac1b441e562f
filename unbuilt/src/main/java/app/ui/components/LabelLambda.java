/*
 * Holds icon, text, style, colour and a flag word for TextLabelKt.Label; invoke passes the first
 * four unchanged together with the composer it receives.
 */
package app.ui.components;

/** Lambda that re-runs Label with the captured arguments. */
public final class LabelLambda implements m5.e_2 {
    public final r1.b_2 icon;

    public final String text;

    public final f1.n_2 textStyle;

    public final long color;

    public final int changed;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Bit 0 is set before p0.q_2.B, so a stored 6 is forwarded as B(7), and so is a stored 7.
        int changed0 = p0.q_2.B(this.changed | 1);
        TextLabelKt.Label(this.icon, this.text, this.textStyle, this.color, ((p0.k_2) composer), changed0);
        return y4.m_2.a;
    }

    public LabelLambda(r1.b_2 icon, String text, f1.n_2 textStyle, long color, int changed) {
        super();
        this.icon = icon;
        this.text = text;
        this.textStyle = textStyle;
        this.color = color;
        this.changed = changed;
    }
}
