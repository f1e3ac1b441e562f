/*
 * Captures everything an ItemRenderer screen update needs and replays it when invoked. invoke
 * casts its first argument to Composer, ignores the second and derives flags with
 * ComposerOps.updateFlags(27655). It forwards the stored flag state, show scope, hide alignment,
 * the animated, visible and enabled switches and the follow-up action to updateScreen, then
 * returns the unit value.
 */
package app.motion;

import app.core.UnitValue;
import app.functions.CoroutineAction;
import app.layout.ContentAlignment;
import app.layout.ContentScope;
import app.runtime.Composer;
import app.runtime.ComposerOps;
import app.runtime.MutableFlag;

public final class ScreenUpdateAction implements CoroutineAction {
    public final ItemRenderer controller;
    public final MutableFlag state;
    public final ContentScope onShow;
    public final ContentAlignment onHide;
    public final boolean animated;
    public final boolean visible;
    public final boolean enabled;
    public final CoroutineAction next;

    public ScreenUpdateAction(ItemRenderer controller, MutableFlag state, ContentScope onShow, ContentAlignment onHide, boolean animated, boolean visible, boolean enabled, CoroutineAction next, int synthetic) {
        this.controller = controller;
        this.state = state;
        this.onShow = onShow;
        this.onHide = onHide;
        this.animated = animated;
        this.visible = visible;
        this.enabled = enabled;
        this.next = next;
    }

    @Override
    public final Object invoke(Object composer, Object i) {
        Composer currentComposer = (Composer) composer;
        int flags = ComposerOps.updateFlags(27655);
        controller.updateScreen(state, onShow, onHide, animated, visible, enabled, next, currentComposer, flags);
        return UnitValue.INSTANCE;
    }
}
