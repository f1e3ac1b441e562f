/*
 * Replays one PopupLayout.toggleSwitch call with stored arguments against the Composer given to
 * invoke, returning Unit.INSTANCE.
 */
package app.ui.components;

import core.Unit;
import functions.CoroutineAction;
import functions.Function1;
import runtime.Composer;
import runtime.ComposerOps;
import ui.Modifier;

public final class SwitchLambda implements CoroutineAction {

    public final boolean checked;

    /**
     * Passed on as stored; this class never calls it itself.
     */
    public final Function1 onCheckedChange;

    public final Modifier modifier;

    public final SwitchColors colors;

    public final boolean enabled;

    /**
     * Change mask whose lowest bit invoke sets before ComposerOps.changedFlags; defaults is passed
     * through untouched.
     */
    public final int changed;

    public final int defaults;

    public SwitchLambda(boolean checked, Function1 onCheckedChange, Modifier modifier, SwitchColors switchColors, boolean enabled, int changed, int defaults) {
        this.checked = checked;
        this.onCheckedChange = onCheckedChange;
        this.modifier = modifier;
        this.colors = switchColors;
        this.enabled = enabled;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Both arguments are cast without checks, so a wrong type fails with ClassCastException before
     * toggleSwitch runs.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        PopupLayout.toggleSwitch(this.checked, this.onCheckedChange, this.modifier, this.colors, this.enabled, composer, ComposerOps.changedFlags(this.changed | 1), this.defaults);
        return Unit.INSTANCE;
    }
}
