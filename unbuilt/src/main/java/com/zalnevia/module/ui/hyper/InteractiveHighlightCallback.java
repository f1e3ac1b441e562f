/*
 * Connects one InteractiveHighlight to drawing and input: mode 0 draws it from an o1.c_2, mode 1
 * starts a press and any other mode moves it, both from an app.pointer.a0_2;
 * InteractiveHighlightProvider mode 0 supplies the matching press end.
 */
package com.zalnevia.module.ui.hyper;

import app.pointer.a0_2;

public final class InteractiveHighlightCallback implements m5.c_2 {
    public final int mode;
    public final InteractiveHighlight highlight;

    public InteractiveHighlightCallback(InteractiveHighlight interactiveHighlight, int mode) {
        this.mode = mode;
        this.highlight = interactiveHighlight;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                return InteractiveHighlight.drawHighlight(this.highlight, (o1.c_2) obj);
            case 1:
                return InteractiveHighlight$gestureModifier$1.onPressStart(this.highlight, (a0_2) obj);
            default:
                return InteractiveHighlight$gestureModifier$1.onPressMove(this.highlight, (a0_2) obj);
        }
    }
}
