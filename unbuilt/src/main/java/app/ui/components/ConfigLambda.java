/*
 * Captures the arguments of a PopupLayout.Config call so that invoke can replay it later, using
 * its first argument as the composer; the second argument is never read.
 */
package app.ui.components;

public final class ConfigLambda implements m5.e_2 {
    public final String label;
    public final ColorScheme colorScheme;
    public final TextFieldColors colors;
    public final float spacing;
    public final long color;
    public final boolean enabled;
    public final m5.e_2 content;
    public final int changed;

    public ConfigLambda(String label, ColorScheme colorScheme, TextFieldColors colors, float spacing, long color, boolean enabled, m5.e_2 content, int changed) {
        this.label = label;
        this.colorScheme = colorScheme;
        this.colors = colors;
        this.spacing = spacing;
        this.color = color;
        this.enabled = enabled;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // changed gets bit 0 set before going through p0.q_2.B; for example, 6 becomes 7, while 7
        // stays 7.
        PopupLayout.Config(this.label, this.colorScheme, this.colors, this.spacing, this.color, this.enabled, this.content, (p0.k_2) object0, p0.q_2.B(this.changed | 1));
        return y4.m_2.a;
    }
}
