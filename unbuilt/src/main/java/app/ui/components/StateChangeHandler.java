/*
 * Handles emitted values for five targets chosen by kind. Kind 0 hands each float to the callback
 * currently held in a state object, and kind 1 passes each float to target.f.h. Kind 2 calls
 * startStylusHandwriting on SDK level 34 and later. Kind 3 tracks pressed, hovered, focused and
 * dragged on a RippleNode and starts a RippleFadeCoroutine toward a summed alpha, and any other
 * kind tracks pressed and dragged on a ScaleNode and starts a scale change. Each branch casts
 * target to its own type and returns y4.m_2.a.
 */
package app.ui.components;

import android.os.Build;
import app.motion.RippleFadeCoroutine;
import app.motion.RippleNode;
import app.motion.ScaleNode;
import app.motion.SpringSpecs;
import state.DragEnd;
import state.DragStart;

/** Flow collector shared by several observers; kind selects which one runs. */
public final class StateChangeHandler implements z5.e_2 {
    /**
     * Values 0 to 3 select their own branch; any other value takes the ScaleNode branch.
     */
    public final int kind;

    /**
     * Must match kind: p0.y0_2, h2.a2_2, m0.l_2, RippleNode or ScaleNode; a mismatch throws
     * ClassCastException on the first emission.
     */
    public final Object target;

    @Override
    public final Object c(Object p1, c5.c_2 p2) {
        y4.m_2 unit = y4.m_2.a;
        switch (this.kind) {
            case 0: {
                // Kinds 0 and 1 expect Number emissions and narrow them to float.
                float p1f = ((Number) p1).floatValue();
                p0.m2_2 callbackState = (p0.y0_2) this.target;
                p0.n2_2 spinnerLocal = SpinnerKt.LocalSpinner;
                // The callback is read from the state on every emission, so a replaced callback
                // takes effect at the next value; while it is null, values are dropped.
                m5.c_2 value0 = (m5.c_2) callbackState.getValue();
                if (value0 != null) {
                    value0.invoke(Float.valueOf(p1f));
                }
                return unit;
            }
            case 1: {
                float p1f = ((Number) p1).floatValue();
                ((h2.a2_2) this.target).f.h(p1f);
                return unit;
            }
            case 2: {
                m0.l_2 session = (m0.l_2) this.target;
                // On SDK levels below 34 the emission does nothing.
                if (Build.VERSION.SDK_INT >= 34) {
                    session.a().startStylusHandwriting(session.b);
                }
                return unit;
            }
            case 3: {
                t.i_2 p1src = (t.i_2) p1;
                RippleNode self = (RippleNode) this.target;
                // Snapshot of the four flags before this event, compared afterwards to find which
                // one changed.
                boolean tPs$iv3 = self.pressed;
                boolean tHs$iv3 = self.hovered;
                boolean tFs$iv3 = self.focused;
                boolean tDs$iv3 = self.dragged;
                // A null interaction changes nothing and starts no animation.
                if (p1src == null) {
                    return unit;
                }
                // t.l_2 sets pressed and t.m_2 and t.k_2 clear it; t.g_2 and t.h_2 set and clear
                // hovered, t.e_2 and t.f_2 do the same for focused, and DragStart and DragEnd for
                // dragged. Any other type returns without an animation.
                if ((p1src instanceof t.l_2)) {
                    self.pressed = true;
                } else {
                    if ((!((p1src instanceof t.m_2) || (p1src instanceof t.k_2)))) {
                        if ((p1src instanceof t.g_2)) {
                            self.hovered = true;
                        } else {
                            if ((p1src instanceof t.h_2)) {
                                self.hovered = false;
                            } else {
                                if ((p1src instanceof t.e_2)) {
                                    self.focused = true;
                                } else {
                                    if ((p1src instanceof t.f_2)) {
                                        self.focused = false;
                                    } else {
                                        if ((p1src instanceof DragStart)) {
                                            self.dragged = true;
                                        } else {
                                            if ((p1src instanceof DragEnd)) {
                                                self.dragged = false;
                                            } else {
                                                return unit;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        self.pressed = false;
                    }
                }
                boolean ps$iv = self.pressed;
                n.r0_2 anim$iv = null;
                // The spring comes from the first changed flag in the order pressed, dragged,
                // hovered, focused. Press and drag use bouncySpec when set and snappySpec when
                // cleared; hover and focus use gentleSpec and stiffSpec. A repeated event that
                // changes no flag, such as a second t.g_2 while hovered, returns here.
                if (tPs$iv3 != ps$iv) {
                    anim$iv = ps$iv ? SpringSpecs.bouncySpec : SpringSpecs.snappySpec;
                } else {
                    boolean ds$iv = self.dragged;
                    if (tDs$iv3 != ds$iv) {
                        anim$iv = ds$iv ? SpringSpecs.bouncySpec : SpringSpecs.snappySpec;
                    } else {
                        boolean hs$iv = self.hovered;
                        if (tHs$iv3 != hs$iv) {
                            anim$iv = hs$iv ? SpringSpecs.gentleSpec : SpringSpecs.stiffSpec;
                        } else {
                            boolean fs$iv = self.focused;
                            if (tFs$iv3 != fs$iv) {
                                anim$iv = fs$iv ? SpringSpecs.gentleSpec : SpringSpecs.stiffSpec;
                            } else {
                                return unit;
                            }
                        }
                    }
                }
                // True when pressed or dragged has just gone from true to false; && binds tighter
                // than ||.
                boolean isPressRelease$iv = (tPs$iv3) && (!ps$iv) || (tDs$iv3) && (!(self.dragged));
                // Alpha is a sum: hovered adds 0.06, focused 0.08, pressed 0.1 only while not
                // dragged, and dragged 0.1. Hovered and focused gives 0.14, and pressed while
                // dragged counts 0.1 once.
                float targetAlpha$iv = 0.0f;
                if (self.hovered) {
                    targetAlpha$iv += 0.06f;
                }
                if (self.focused) {
                    targetAlpha$iv += 0.08f;
                }
                if ((ps$iv) && (!(self.dragged))) {
                    targetAlpha$iv += 0.1f;
                }
                if (self.dragged) {
                    targetAlpha$iv += 0.1f;
                }
                // A non-release change to a non-zero alpha calls b(null) on both pendingJob and
                // fadeJob, then stores in pendingJob a new w5.w_2.p result for a
                // RippleFadeCoroutine with final argument 1. Otherwise only fadeJob gets b(null)
                // and is replaced by one with final argument 0, and pendingJob is left alone.
                // Releasing a press while hovered takes this second path even though alpha is
                // still 0.06.
                if (!isPressRelease$iv && targetAlpha$iv != 0.0f) {
                    w5.z0_2 old$iv0 = self.pendingJob;
                    if (old$iv0 != null) {
                        old$iv0.b(null);
                    }
                    w5.z0_2 old$iv = self.fadeJob;
                    if (old$iv != null) {
                        old$iv.b(null);
                    }
                    self.pendingJob = w5.w_2.p(self.getCoroutineScope(), null, new RippleFadeCoroutine(self, targetAlpha$iv, anim$iv, null, 1), 3);
                } else {
                    w5.z0_2 old$iv = self.fadeJob;
                    if (old$iv != null) {
                        old$iv.b(null);
                    }
                    self.fadeJob = w5.w_2.p(self.getCoroutineScope(), null, new RippleFadeCoroutine(self, targetAlpha$iv, anim$iv, null, 0), 3);
                }
                return unit;
            }
            default: {
                t.i_2 p1src = (t.i_2) p1;
                ScaleNode self = (ScaleNode) this.target;
                if (p1src != null) {
                    // ScaleNode reacts only to press and drag types; hover, focus and any other
                    // type return at the final else without a call.
                    if (p1src instanceof t.l_2) {
                        self.pressed = true;
                    } else if (p1src instanceof t.m_2 || p1src instanceof t.k_2) {
                        self.pressed = false;
                    } else if (p1src instanceof DragStart) {
                        self.dragged = true;
                    } else {
                        if (!(p1src instanceof DragEnd)) {
                            return unit;
                        }
                        self.dragged = false;
                    }
                    // The scale target is 1.0 only when neither flag is set, else 0.85. Unlike
                    // kind 3 there is no check for an actual change, so a repeated press event
                    // calls w5.w_2.p again with the same target.
                    float targetScale = !self.pressed && !self.dragged ? 1.0f : 0.85f;
                    w5.w_2.p(self.getCoroutineScope(), null, new n2.b_2(self, targetScale, null, 2), 3);
                }
                return unit;
            }
        }
    }

    public StateChangeHandler(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }
}
