/*
 * Holds three captured values and, on each two-argument invoke, either forwards them to another
 * function or runs an inline body picked by branch. Forwarding branches cast the slots back to the
 * types their target expects and pass p1 through, and several of them replace p2 with a fixed
 * p0.q_2.B value. Inline branches 4, 6 and 7 create an object only when K returns p0.j_2.a, or in
 * branch 6 when h(viewHolder) is true; otherwise they reuse what K returned. Branch 8 turns a
 * float position into a consumed amount that accumulates in a holder.
 */
package com.zalnevia.module.ui

import com.zalnevia.module.ui.hyper.LiquidGlassNavigationBarKt
import h2.c3_2
import h2.d3_2
import h2.l1_2
import gesture.y0_2
import p0.m1_2
import r.p2_2
import r.r2_2

/**
 * Two-argument lambda shared by several composables; [branch] selects which body runs.
 */
class ScreenContentLambda : m5.e_2 {
    /**
     * Branches 0 to 8 have their own cases, and any other value forwards to r6.c_2.g.
     */
    @JvmField
    val branch: Int

    @JvmField
    val screenArg: Any?

    @JvmField
    val contentArg: Any?

    @JvmField
    val stateArg: Any?

    constructor(modifier: f1.n_2?, shape: g6.k_2?, content: z0.e_2?) {
        branch = 4
        // The value is read and discarded here; case 4 reads g6.l_2.a again as its width.
        g6.l_2.a
        screenArg = modifier
        contentArg = shape
        stateArg = content
    }

    constructor(screenArg: Any?, contentArg: Any?, stateArg: Any?, branch: Int) {
        this.branch = branch
        this.screenArg = screenArg
        this.contentArg = contentArg
        this.stateArg = stateArg
    }

    /**
     * flags is accepted but not stored. stateArg is typed y4.c_2? but goes into the same slot as
     * in the other constructors.
     */
    constructor(screenArg: Any?, contentArg: Any?, stateArg: y4.c_2?, flags: Int, branch: Int) {
        this.branch = branch
        this.screenArg = screenArg
        this.contentArg = contentArg
        this.stateArg = stateArg
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val setModifier = g2.d_2.b
        val setCompositeKeyHash = g2.d_2.e
        val setLocalMap = g2.d_2.c
        val setMeasurePolicy = g2.d_2.d
        val emptySlot = p0.j_2.a
        val unit = y4.m_2.a
        return when (branch) {
            // Cases 0 and 1 pass p2 on. Cases 2, 3, 5 and the else case pass a fixed p0.q_2.B
            // value instead and ignore p2.
            0 -> AppPickerScreenKt.pickerTopBar(
                screenArg as String,
                contentArg as g6.k2_2,
                stateArg as AppState,
                p1 as p0.k_2,
                p2 as Int,
            )
            1 -> LiquidGlassNavigationBarKt.navigationBarContent(
                screenArg as List<*>,
                contentArg as m5.a_2,
                stateArg as m5.c_2,
                p1 as p0.k_2,
                p2 as Int,
            )
            2 -> {
                d0.o0_2.e(
                    screenArg as f1.n_2,
                    contentArg as y0_2,
                    stateArg as z0.e_2,
                    p1 as p0.k_2,
                    p0.q_2.B(385),
                )
                unit
            }
            3 -> {
                a.a_2.c(
                    screenArg as e4.e_2,
                    contentArg as m5.a_2,
                    stateArg as m5.a_2,
                    p1 as p0.k_2,
                    p0.q_2.B(3073),
                )
                unit
            }
            4 -> {
                val modifier = screenArg as f1.n_2
                val shape = contentArg as g6.k_2
                val width = g6.l_2.a
                val content = stateArg as z0.e_2
                val composer = p1 as p0.k_2
                val changed = p2 as Int
                val composerImpl = composer as p0.f0_2
                // Cases 4, 6 and 7 use the same gate. The second argument is false only when the
                // low two bits of changed are exactly 2, so changed 2 goes to Q() while 0, 1 and 3
                // run the body.
                if (composerImpl.N(changed and 1, (changed and 3) != 2)) {
                    var semanticsBlock = composerImpl.K()
                    // Created on the first call, when K returns p0.j_2.a, and stored with f0.
                    // Later calls reuse the object that K returns.
                    if (semanticsBlock === emptySlot) {
                        semanticsBlock = g2.b1_2(15)
                        composerImpl.f0(semanticsBlock)
                    }
                    o2.n_2.a
                    val styled = s6.b_2.f(
                        modifier.then(o2.b_2(semanticsBlock as m5.c_2)),
                        shape.a,
                        width,
                        composer,
                        0,
                    )
                    val measurePolicy = v.m_2.d(f1.c_2.d, true)
                    val compositeKeyHash = java.lang.Long.hashCode(composerImpl.T)
                    val localMap: m1_2 = composerImpl.l()
                    val materialized = f1.a_2.c(styled, composer)
                    // Cases 4 and 7 run the same sequence from Y() to p(true), differing only in
                    // the modifier, so change them together. The four z calls pair each value with
                    // one of the g2.d_2 setters read at the top of invoke.
                    composerImpl.Y()
                    if (composerImpl.S) {
                        composerImpl.k()
                    } else {
                        composerImpl.i0()
                    }
                    p0.q_2.z(measurePolicy, setMeasurePolicy, composer)
                    p0.q_2.z(localMap, setLocalMap, composer)
                    p0.q_2.z(compositeKeyHash, setCompositeKeyHash, composer)
                    p0.q_2.v(composer)
                    p0.q_2.z(materialized, setModifier, composer)
                    content.invoke(composer, 0)
                    composerImpl.p(true)
                } else {
                    composerImpl.Q()
                }
                unit
            }
            5 -> {
                l1_2.a(
                    screenArg as g2.n1_2,
                    contentArg as h2.t1_2,
                    stateArg as z0.e_2,
                    p1 as p0.k_2,
                    p0.q_2.B(1),
                )
                unit
            }
            6 -> {
                val viewHolder = screenArg as d3_2
                val owner = contentArg as h2.j1_2
                val content = stateArg as z0.e_2
                val composer = p1 as p0.k_2
                val changed = p2 as Int
                val composerImpl = composer as p0.f0_2
                if (composerImpl.N(changed and 1, (changed and 3) != 2)) {
                    val view = viewHolder.d
                    val holderChanged = composerImpl.h(viewHolder)
                    var firstEffect = composerImpl.K()
                    // Each effect is rebuilt when h(viewHolder) returns true or the slot is still
                    // empty, so a different viewHolder gets effects built from it. The two effects
                    // differ only in their last argument, 0 or 1.
                    if (holderChanged || firstEffect === emptySlot) {
                        firstEffect = c3_2(viewHolder, null, 0)
                        composerImpl.f0(firstEffect)
                    }
                    p0.q_2.g(view, firstEffect as m5.e_2, composer)
                    val holderChangedAgain = composerImpl.h(viewHolder)
                    var secondEffect = composerImpl.K()
                    if (holderChangedAgain || secondEffect === emptySlot) {
                        secondEffect = c3_2(viewHolder, null, 1)
                        composerImpl.f0(secondEffect)
                    }
                    p0.q_2.g(view, secondEffect as m5.e_2, composer)
                    // Runs after both p0.q_2.g calls, with the same view.
                    owner.a(view, content, composer, 0)
                } else {
                    composerImpl.Q()
                }
                unit
            }
            7 -> {
                val modifier = screenArg as f1.n_2
                val coordinatesState = contentArg as p0.y0_2
                val content = stateArg as z0.e_2
                val composer = p1 as p0.k_2
                val changed = p2 as Int
                val composerImpl = composer as p0.f0_2
                if (composerImpl.N(changed and 1, (changed and 3) != 2)) {
                    var onPositioned = composerImpl.K()
                    if (onPositioned === emptySlot) {
                        // StateUpdateLambda branch 9 writes its argument into coordinatesState, so
                        // whenever this callback is invoked it stores its argument there.
                        onPositioned = StateUpdateLambda(coordinatesState, 9)
                        composerImpl.f0(onPositioned)
                    }
                    val tracked = e2.e_2.m(modifier, onPositioned as m5.c_2)
                    val measurePolicy = v.m_2.d(f1.c_2.d, true)
                    val compositeKeyHash = java.lang.Long.hashCode(composerImpl.T)
                    val localMap: m1_2 = composerImpl.l()
                    val materialized = f1.a_2.c(tracked, composer)
                    composerImpl.Y()
                    if (composerImpl.S) {
                        composerImpl.k()
                    } else {
                        composerImpl.i0()
                    }
                    p0.q_2.z(measurePolicy, setMeasurePolicy, composer)
                    p0.q_2.z(localMap, setLocalMap, composer)
                    p0.q_2.z(compositeKeyHash, setCompositeKeyHash, composer)
                    p0.q_2.v(composer)
                    p0.q_2.z(materialized, setModifier, composer)
                    content.invoke(composer, 0)
                    composerImpl.p(true)
                } else {
                    composerImpl.Q()
                }
                unit
            }
            8 -> {
                val previousValue = screenArg as kotlin.jvm.internal.r_2
                val scrollState = contentArg as r2_2
                val scrollScope = stateArg as p2_2
                val value = p1 as Float
                // The difference since the last call passes through scrollState.e and then i
                // before being handed to the logic; p2 is ignored.
                val delta = scrollState.i(scrollState.e(value - previousValue.d))
                val logic = scrollScope.a
                val consumed = scrollState.e(scrollState.h(logic.d(logic.k, delta, 1)))
                // Only the amount that comes back through h and e is added. Any part the logic did
                // not take shows up again in the next difference.
                previousValue.d += consumed
                unit
            }
            else -> {
                r6.c_2.g(
                    screenArg as u6.n_2,
                    contentArg as u6.k_2,
                    stateArg as z0.e_2,
                    p1 as p0.k_2,
                    p0.q_2.B(385),
                )
                unit
            }
        }
    }
}
