/*
 * Holds every argument of one PopupLayout.labeledButton call so the call can be replayed later
 * with whatever Composer is handed in. The constructor fills the fields once and they never
 * change. invoke casts its first argument to Composer, unboxes the second as an Integer, and
 * forwards the stored values as they are, except the two change masks, which go through
 * ComposerOps.changedFlags. The return value is always Unit.INSTANCE.
 */
package app.ui.components;

import core.Unit;
import functions.Callback;
import functions.CoroutineAction;
import functions.Function3;
import indicators.Indicator;
import runtime.Composer;
import runtime.ComposerOps;
import style.MenuStyle;
import ui.Modifier;

public final class ButtonLambda2 implements CoroutineAction {

    public final Modifier modifier;

    public final String title;

    public final BasicComponentColors titleColors;

    public final String summary;

    public final BasicComponentColors summaryColors;

    public final CoroutineAction leading;

    public final Function3 trailing;

    public final MenuStyle style;

    public final Callback onClick;

    public final Indicator indicator;

    public final boolean enabled;

    /**
     * Change mask captured at construction. invoke sets its lowest bit before converting it, while
     * extraChanged is converted as stored and defaults is passed on raw.
     */
    public final int changed;

    public final int extraChanged;

    public final int defaults;

    public ButtonLambda2(Modifier modifier, String title, BasicComponentColors titleColors, String summary, BasicComponentColors summaryColors, CoroutineAction leading, Function3 trailing, MenuStyle menuStyle, Callback onClick, Indicator indicator, boolean enabled, int changed, int extraChanged, int defaults) {
        this.modifier = modifier;
        this.title = title;
        this.titleColors = titleColors;
        this.summary = summary;
        this.summaryColors = summaryColors;
        this.leading = leading;
        this.trailing = trailing;
        this.style = menuStyle;
        this.onClick = onClick;
        this.indicator = indicator;
        this.enabled = enabled;
        this.changed = changed;
        this.extraChanged = extraChanged;
        this.defaults = defaults;
    }

    /**
     * A first argument that is not a Composer, or a second that is not an Integer, fails with
     * ClassCastException before labeledButton runs.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        PopupLayout.labeledButton(this.modifier, this.title, this.titleColors, this.summary, this.summaryColors, this.leading, this.trailing, this.style, this.onClick, this.indicator, this.enabled, composer, ComposerOps.changedFlags(this.changed | 1), ComposerOps.changedFlags(this.extraChanged), this.defaults);
        return Unit.INSTANCE;
    }
}
