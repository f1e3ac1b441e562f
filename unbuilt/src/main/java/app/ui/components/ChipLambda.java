/*
 * Captures the arguments of one ActionButtons.chip call and replays them when invoked with a
 * Composer, returning Unit.INSTANCE. Each field is passed as stored, and only the change mask is
 * adjusted.
 */
package app.ui.components;

import core.Unit;
import functions.Callback;
import functions.CoroutineAction;
import painting.Painter;
import runtime.Composer;
import runtime.ComposerOps;
import style.ButtonState;
import ui.Modifier;

public final class ChipLambda implements CoroutineAction {

    public final ButtonState state;

    public final boolean selected;

    public final Callback onClick;

    public final Painter icon;

    public final String label;

    public final Modifier modifier;

    public final boolean enabled;

    public final NavigationBarItemColors colors;

    /**
     * Change mask from the original call. invoke sets its lowest bit and passes it through
     * ComposerOps.changedFlags, so a stored 0 is sent as changedFlags(1).
     */
    public final int changed;

    public ChipLambda(ButtonState buttonState, boolean selected, Callback onClick, Painter painter, String label, Modifier modifier, boolean enabled, NavigationBarItemColors navigationBarItemColors, int changed) {
        this.state = buttonState;
        this.selected = selected;
        this.onClick = onClick;
        this.icon = painter;
        this.label = label;
        this.modifier = modifier;
        this.enabled = enabled;
        this.colors = navigationBarItemColors;
        this.changed = changed;
    }

    /**
     * The second argument must be an Integer, since it is unboxed before chip runs.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        ActionButtons.chip(this.state, this.selected, this.onClick, this.icon, this.label, this.modifier, this.enabled, this.colors, composer, ComposerOps.changedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
