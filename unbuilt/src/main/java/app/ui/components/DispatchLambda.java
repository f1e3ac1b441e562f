/*
 * One lambda class stands in for six composables that share the signature (Modifier, ActionSink,
 * Composer, flags), chosen by kind. invoke casts its arguments and calls the selected
 * ActionButtons, IconFactory or TintedIconFactory function. It passes the stored modifier and
 * actions, plus the stored mask with its lowest bit set, and returns Unit.INSTANCE.
 */
package app.ui.components;

import actions.ActionSink;
import core.Unit;
import functions.CoroutineAction;
import icons.IconFactory;
import icons.TintedIconFactory;
import runtime.Composer;
import runtime.ComposerOps;
import ui.Modifier;

public final class DispatchLambda implements CoroutineAction {

    // Selects which composable this lambda renders.
    public final int kind;

    public final Modifier modifier;

    public final ActionSink actions;

    /**
     * Stored change mask; every branch sends changed | 1 through ComposerOps.changedFlags.
     */
    public final int changed;

    /**
     * The parameter order puts kind last although it is the first field assigned, so callers pass
     * (modifier, actions, changed, kind).
     */
    public DispatchLambda(Modifier modifier, ActionSink actionSink, int changed, int kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.actions = actionSink;
        this.changed = changed;
    }

    /**
     * Kinds 0 to 4 map to actionContent, roundedIcon, filledIcon, tintedIcon and outlinedIcon. Any
     * other value, including negatives and 5 or more, falls to IconFactory.icon, so an unexpected
     * kind still renders an icon instead of throwing.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                Composer composer0 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                ActionButtons.actionContent(this.modifier, this.actions, composer0, ComposerOps.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                Composer composer1 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                IconFactory.roundedIcon(this.modifier, this.actions, composer1, ComposerOps.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 2:
                Composer composer2 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                IconFactory.filledIcon(this.modifier, this.actions, composer2, ComposerOps.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 3:
                Composer composer3 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                TintedIconFactory.tintedIcon(this.modifier, this.actions, composer3, ComposerOps.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 4:
                Composer composer4 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                IconFactory.outlinedIcon(this.modifier, this.actions, composer4, ComposerOps.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
            default:
                Composer composer5 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                IconFactory.icon(this.modifier, this.actions, composer5, ComposerOps.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
