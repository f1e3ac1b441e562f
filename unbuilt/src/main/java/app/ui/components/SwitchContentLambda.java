/*
 * Replays one PopupLayout.switchContent call with the stored content, modifier, colors and enabled
 * flag against the Composer passed to invoke, and returns Unit.INSTANCE.
 */
package app.ui.components;

import content.Content;
import core.Unit;
import functions.CoroutineAction;
import runtime.Composer;
import runtime.ComposerOps;
import ui.Modifier;

public final class SwitchContentLambda implements CoroutineAction {

    public final Content content;

    public final Modifier modifier;

    /**
     * ColorSet passed on as stored; it is a different type from the SwitchColors that SwitchLambda
     * carries.
     */
    public final ColorSet colors;

    public final boolean enabled;

    public SwitchContentLambda(Content content, Modifier modifier, ColorSet colorSet, boolean enabled, int changed) {
        this.content = content;
        this.modifier = modifier;
        this.colors = colorSet;
        this.enabled = enabled;
    }

    /**
     * Every invocation sends the same constant through ComposerOps.changedFlags.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        PopupLayout.switchContent(this.content, this.modifier, this.colors, this.enabled, composer, ComposerOps.changedFlags(433));
        return Unit.INSTANCE;
    }
}
