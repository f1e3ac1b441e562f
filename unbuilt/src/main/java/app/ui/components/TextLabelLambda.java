/*
 * Repeats one TextLabelKt.TextLabel call with the stored icon, text, style and colour. changed
 * gets bit 0 set before p0.q_2.B, and changedMask goes through unchanged as the last argument.
 */
package app.ui.components;

public final class TextLabelLambda implements m5.e_2 {
    public final t1.f_2 icon;

    public final String text;

    public final f1.n_2 textStyle;

    public final long color;

    public final int changed;

    public final int changedMask;

    @Override
    public final Object invoke(Object composer, Object changed) {
        // For example, a stored 0 is forwarded as p0.q_2.B(1); the invoke argument of the same
        // name is not read.
        int changed0 = p0.q_2.B(this.changed | 1);
        TextLabelKt.TextLabel(this.icon, this.text, this.textStyle, this.color, ((p0.k_2) composer), changed0, this.changedMask);
        return y4.m_2.a;
    }

    public TextLabelLambda(t1.f_2 icon, String text, f1.n_2 textStyle, long color, int changed, int changedMask) {
        super();
        this.icon = icon;
        this.text = text;
        this.textStyle = textStyle;
        this.color = color;
        this.changed = changed;
        this.changedMask = changedMask;
    }
}
