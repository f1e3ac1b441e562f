/*
 * Captures the arguments of a PopupLayout.Indicator call so that invoke can replay it later, using
 * its first argument as the composer; the second argument is never read. The call takes two flag
 * words: changed gets bit 0 set before p0.q_2.B, while extraChanged goes through B unchanged. For
 * example, changed 4 becomes 5, but extraChanged 4 stays 4 going in. The call always returns
 * y4.m_2.a.
 */
package app.ui.components;

public final class IndicatorLambda implements m5.e_2 {
    public final String title;
    public final float radius;
    public final long measureResult;
    public final ColorScheme color;
    public final long consumed;
    public final m5.a_2 onStart;
    public final m5.a_2 onEnd;
    public final float offset;
    public final f1.n_2 modifier;
    public final m5.a_2 onChange;
    public final long duration;
    public final m5.e_2 content;
    public final int changed;
    public final int extraChanged;

    public IndicatorLambda(String title, float radius, long measureResult, ColorScheme color, long consumed, m5.a_2 onStart, m5.a_2 onEnd, float offset, f1.n_2 modifier, m5.a_2 onChange, long duration, m5.e_2 content, int changed, int extraChanged) {
        this.title = title;
        this.radius = radius;
        this.measureResult = measureResult;
        this.color = color;
        this.consumed = consumed;
        this.onStart = onStart;
        this.onEnd = onEnd;
        this.offset = offset;
        this.modifier = modifier;
        this.onChange = onChange;
        this.duration = duration;
        this.content = content;
        this.changed = changed;
        this.extraChanged = extraChanged;
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        PopupLayout.Indicator(this.title, this.radius, this.measureResult, this.color, this.consumed, this.onStart, this.onEnd, this.offset, this.modifier, this.onChange, this.duration, this.content, (p0.k_2) object0, p0.q_2.B(this.changed | 1), p0.q_2.B(this.extraChanged));
        return y4.m_2.a;
    }
}
