/*
 * Replays one ActionButtons.thumb call against the Composer given to invoke, returning
 * Unit.INSTANCE. It passes a stored modifier, color, checked and enabled flags, value callback and
 * action sink.
 */
package app.ui.components;

import actions.ActionSink;
import core.Unit;
import functions.CoroutineAction;
import runtime.Composer;
import runtime.ComposerOps;
import ui.Modifier;

public final class ThumbLambda implements CoroutineAction {

    public final Modifier modifier;

    /**
     * Packed color passed to thumb as stored, without conversion.
     */
    public final long color;

    public final boolean checked;

    public final boolean enabled;

    public final ValueCallback onValueChange;

    public final ActionSink actions;

    public ThumbLambda(Modifier modifier, long color, boolean checked, boolean enabled, ValueCallback onValueChange, ActionSink actionSink, int changed) {
        this.modifier = modifier;
        this.color = color;
        this.checked = checked;
        this.enabled = enabled;
        this.onValueChange = onValueChange;
        this.actions = actionSink;
    }

    /**
     * Every call sends the same constant through ComposerOps.changedFlags instead of a stored
     * mask.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        ActionButtons.thumb(this.modifier, this.color, this.checked, this.enabled, this.onValueChange, this.actions, composer, ComposerOps.changedFlags(196609));
        return Unit.INSTANCE;
    }
}
