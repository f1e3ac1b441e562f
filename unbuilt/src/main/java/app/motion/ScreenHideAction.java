/*
 * When invoked with a Composer, asks its ItemRenderer to hide the screen for the stored
 * AnimatedItem, with or without animation, and returns the unit value. The second argument is
 * ignored, and the flags come from ComposerOps.updateFlags(385).
 */
package app.motion;

import app.core.UnitValue;
import app.functions.CoroutineAction;
import app.runtime.Composer;
import app.runtime.ComposerOps;

public final class ScreenHideAction implements CoroutineAction {
    public final ItemRenderer controller;
    public final AnimatedItem state;
    public final boolean animated;

    public ScreenHideAction(ItemRenderer controller, AnimatedItem state, boolean enabled, int synthetic) {
        this.controller = controller;
        this.state = state;
        this.animated = enabled;
    }

    @Override
    public final Object invoke(Object composer, Object i) {
        Composer currentComposer = (Composer) composer;
        int flags = ComposerOps.updateFlags(385);
        controller.hideScreen(state, animated, currentComposer, flags);
        return UnitValue.INSTANCE;
    }

}
