/*
 * Ties together the state for one rendered item: its position holder, a fixed ordering size, and
 * state holders for its animation specs and flags. The constructor creates every holder through
 * p0.q_2.s. animating and visibleFlag start true, the spec and interaction holders start null, and
 * selectedState starts at ScreenOffOrWarmupTask.INITIAL.
 */
package app.motion;

import p0.i1_2;
import p0.y0_2;

public final class AnimatedItem {
    public final y0_2 position;
    public final float size;
    public final i1_2 scaleSpec;
    public final i1_2 offsetSpec;
    public final i1_2 animating;
    public final i1_2 visibleFlag;
    public final i1_2 enterSpec;
    public final i1_2 exitSpec;
    public final i1_2 hoverState;
    public final i1_2 pressState;
    public final i1_2 selectedState;

    public AnimatedItem(y0_2 position, float size) {
        this.position = position;
        this.size = size;
        this.scaleSpec = p0.q_2.s(null);
        this.offsetSpec = p0.q_2.s(null);
        Boolean bool = Boolean.TRUE;
        this.animating = p0.q_2.s(bool);
        this.visibleFlag = p0.q_2.s(bool);
        this.enterSpec = p0.q_2.s(null);
        this.exitSpec = p0.q_2.s(null);
        this.hoverState = p0.q_2.s(null);
        this.pressState = p0.q_2.s(null);
        this.selectedState = p0.q_2.s(ScreenOffOrWarmupTask.INITIAL);
    }
}
