/*
 * Captures the arguments of one PopupLayout.textField call and replays them with the Composer
 * given to invoke, returning Unit.INSTANCE. Values pass through as stored except the two masks,
 * which are converted by ComposerOps.changedFlags.
 */
package app.ui.components;

import actions.ActionSink;
import core.Unit;
import functions.Callback;
import functions.CoroutineAction;
import functions.Function3;
import indicators.Indicator;
import runtime.Composer;
import runtime.ComposerOps;
import style.MenuStyle;
import ui.Modifier;

public final class TextFieldLambda2 implements CoroutineAction {

    public final Modifier modifier;

    public final CoroutineAction leading;

    public final Function3 content;

    public final MenuStyle style;

    public final Callback onClick;

    public final Indicator indicator;

    public final boolean enabled;

    public final ActionSink actions;

    /**
     * Main change mask; invoke sets its lowest bit before conversion.
     */
    public final int changed;

    /**
     * Second change mask, converted as stored without setting any bit.
     */
    public final int extraChanged;

    public TextFieldLambda2(Modifier modifier, CoroutineAction leading, Function3 content, MenuStyle menuStyle, Callback onClick, Indicator indicator, boolean enabled, ActionSink actionSink, int changed, int extraChanged) {
        this.modifier = modifier;
        this.leading = leading;
        this.content = content;
        this.style = menuStyle;
        this.onClick = onClick;
        this.indicator = indicator;
        this.enabled = enabled;
        this.actions = actionSink;
        this.changed = changed;
        this.extraChanged = extraChanged;
    }

    /**
     * The leading action and the content function are handed to textField without being called
     * here. A first argument that is not a Composer fails with ClassCastException.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        PopupLayout.textField(this.modifier, this.leading, this.content, this.style, this.onClick, this.indicator, this.enabled, this.actions, composer, ComposerOps.changedFlags(this.changed | 1), ComposerOps.changedFlags(this.extraChanged));
        return Unit.INSTANCE;
    }
}
