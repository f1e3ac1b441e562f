/*
 * Captures every argument of a PopupLayout.Content call so that invoke can replay it later, using
 * its first argument as the composer. The constructor only copies fields, and invoke passes them
 * back in the same order. The call result is dropped and y4.m_2.a is returned.
 */
package app.ui.components;

public final class ContentLambda2 implements m5.e_2 {

    public final String label;
    public final m5.c_2 onValueChange;
    public final f1.n_2 modifier;
    public final long textColor;
    public final TextFieldColors colors;
    public final float padding;
    public final String placeholder;
    public final boolean enabled;
    public final r2.o0_2 textStyle;
    public final d0.q0_2 shape;
    public final d0.p0_2 paddingValues;
    public final int minLines;
    public final int maxLines;
    public final e2.y_2 interaction;
    public final m5.c_2 onFocusChange;
    public final m1.p_2 scrollParams;
    public final int changed;

    /**
     * The parameter order must match the order of PopupLayout.Content, because invoke passes the
     * fields back position by position.
     */
    public ContentLambda2(String label, m5.c_2 onValueChange, f1.n_2 modifier, long textColor,
                   TextFieldColors colors, float padding, String placeholder, boolean enabled, r2.o0_2 textStyle,
                   d0.q0_2 shape, d0.p0_2 paddingValues, int minLines, int maxLines,
                   e2.y_2 interaction, m5.c_2 onFocusChange, m1.p_2 scrollParams, int changed) {

        this.label = label;
        this.onValueChange = onValueChange;
        this.modifier = modifier;
        this.textColor = textColor;
        this.colors = colors;
        this.padding = padding;
        this.placeholder = placeholder;
        this.enabled = enabled;
        this.textStyle = textStyle;
        this.shape = shape;
        this.paddingValues = paddingValues;
        this.minLines = minLines;
        this.maxLines = maxLines;
        this.interaction = interaction;
        this.onFocusChange = onFocusChange;
        this.scrollParams = scrollParams;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // textColor without the this. prefix still reads the field, since nothing in invoke
        // shadows it. changed | 1 forces bit 0 on: 0 becomes 1, while 5 stays 5.
        PopupLayout.Content(this.label, this.onValueChange, this.modifier, textColor,
                this.colors, this.padding, this.placeholder, this.enabled, this.textStyle, this.shape,
                this.paddingValues, this.minLines, this.maxLines, this.interaction,
                this.onFocusChange, this.scrollParams, (p0.k_2) composer, p0.q_2.B(this.changed | 1));
        return y4.m_2.a;
    }
}
