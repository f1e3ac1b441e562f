/*
 * Implements a three-argument callback whose behaviour is chosen by the integer d, with the single
 * captured value e cast differently per case. Cases clear or run tasks, skip a composable body
 * when its flags allow, lay out content shifted by an inset, update a text selection, and build
 * remembered values through the composer. Composer cases share one pattern: read a slot with K();
 * if it equals the empty marker or an input changed, build a new value and store it with f0. Any
 * other d forwards a Throwable to e.
 */
package e6

import app.pointer.a0_2
import app.pointer.m0_2
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import d1.r_2
import e2.l0_2
import e2.o0_2
import e2.y0_2
import f1.n_2
import h2.l1_2
import kotlin.math.max
import kotlin.math.min
import gesture.b1_2
import gesture.i0_2
import gesture.w_2
import p.g1_2
import p.s0_2
import p.v0_2
import p0.f0_2
import p0.k_2
import p0.m2_2
import r2.n0_2
import v.c0_2
import v.n1_2
import app.motion.u_2
import w2.s_2
import y4.m_2
import z4.t_2

class b_2(@JvmField val d: Int, @JvmField val e: Any?) : m5.f_2 {
    /**
     * The third argument is accepted and dropped.
     */
    constructor(d: Int, e: Any?, ignored: Any?) : this(d, e)

    // each case is a separate lambda body selected by d
    override fun b(p1: Any?, p2: Any?, p3: Any?): Any? {
        // The value K() yields for a slot not yet filled; it is compared by identity below.
        val empty = p0.j_2.a
        val unit = m_2.a
        return when (d) {
            0 -> {
                val task = e as d_2
                // Clears the task's field through the updater d_2.g before calling f(null).
                d_2.g.set(task, null)
                task.f(null)
                unit
            }
            1 -> {
                val task = e as h_2
                task.b()
                unit
            }
            2 -> {
                val dispatchFunction = e as z0.e_2
                val focusTask = p2 as k_2
                val flags = p3 as Int
                // This is false only when bits 0x11 of flags equal exactly 16. For example, flags
                // 16 gives false, while 17 or 0 give true.
                val needsDirty = (flags and 0x11) != 16
                // When N says the body must run, dispatch with a fixed 6; otherwise Q() skips it.
                if ((focusTask as f0_2).N(flags and 1, needsDirty)) {
                    dispatchFunction.b(f1.k_2.a, focusTask, 6)
                } else {
                    focusTask.Q()
                }
                unit
            }
            3 -> {
                val offsetState = e as m2_2
                val measureScope = p1 as o0_2
                val measurables = p2 as l0_2
                val constraints = p3 as d3.a_2
                // Turns the offset state's d value into a whole-pixel inset with g0, then measures
                // content under constraints adjusted by minus that inset.
                val topInset = measureScope.g0((offsetState.value as d3.f_2).d)
                val placeholderConstraints = d3.b_2.i(0, -topInset, constraints.a)
                val placeable: y0_2 = measurables.v(placeholderConstraints)
                val width = placeable.d
                // Reported height adds the inset back; for example, a 100px placeable with a 24px
                // inset yields 124.
                val height = placeable.e + topInset
                val placementResult = r_2(topInset, 1, placeable)
                measureScope.d0(width, height, t_2.d, placementResult)
            }
            4 -> {
                val node = e as m0.f_2
                val start = p1 as Int
                val end = p2 as Int
                val placeholderBounds = p3 as Boolean
                // Unless the bounds are placeholders, both start and end are passed to node.j.b.
                if (!placeholderBounds) {
                    node.j.b(start)
                }
                if (!placeholderBounds) {
                    node.j.b(end)
                }
                // Nothing changes and false is returned while node.i is off.
                if (!node.i) {
                    false
                } else {
                    val currentSelection = node.g.b_3
                    n0_2.c
                    // The selection is packed into one Long, with start in the high 32 bits and
                    // end in the low 32. For example, 0x0000000300000007 gives 3 and 7.
                    val currentStart = (currentSelection shr 32).toInt()
                    val currentEnd = (currentSelection and 0xFFFFFFFF).toInt()
                    if (start == currentStart && end == currentEnd) {
                        false
                    } else if (min(start, end) < 0 || max(start, end) > node.g.a.e.length) {
                        node.k.t(false)
                        node.k.q(d0.f0_2.None)
                        false
                    } else {
                        // A collapsed or placeholder range turns k off; a real range turns it on
                        // with h(true).
                        if (placeholderBounds || start == end) {
                            node.k.t(false)
                            node.k.q(d0.f0_2.None)
                        } else {
                            node.k.h(true)
                        }
                        // Emits a value carrying the same text and the range start..end through
                        // h.v, then reports true.
                        node.h.v.invoke(s_2(node.g.a, r2.f0_2.b(start, end), null))
                        true
                    }
                }
            }
            5 -> {
                val autoStyleState = e as o0.y0_2
                val styleModifier = p1 as n_2
                val composer = p2 as k_2
                (composer as f0_2).V(1980580247)
                val density = composer.j(l1_2.h) as d3.c_2
                // The first slot holds a state initialised to zero; it is created once and then
                // reused.
                var topCornerRadius = composer.K()
                if (topCornerRadius === empty) {
                    topCornerRadius = p0.q_2.s(d3.l_2(0L))
                    composer.f0(topCornerRadius)
                }
                val sheetOffset = topCornerRadius as p0.y0_2
                val insetsChanged = composer.h(autoStyleState)
                var dispatchFunction = composer.K()
                // The second slot is rebuilt when h() reports autoStyleState changed, or on first
                // use.
                if (insetsChanged || dispatchFunction === empty) {
                    dispatchFunction = a2.e_2(22, autoStyleState, sheetOffset)
                    composer.f0(dispatchFunction)
                }
                val snapWithCallback = dispatchFunction as m5.a_2
                val densityChanged = composer.f(density)
                var modifier = composer.K()
                // The third slot is rebuilt when the density changes.
                if (densityChanged || modifier === empty) {
                    modifier = b1_2(density, sheetOffset, 0)
                    composer.f0(modifier)
                }
                val currentDensity = modifier as m5.c_2
                i0_2.a
                val updatedStyleModifier = f1.a_2.a(styleModifier, a3.a_2(9, snapWithCallback, currentDensity))
                composer.p(false)
                updatedStyleModifier
            }
            6 -> {
                val autoStyleState = e as v0_2?
                val key = p2 as k_2
                val composer = key as f0_2
                composer.V(-353972293)
                // Throws if e is null.
                autoStyleState!!
                // The inner group closes at once; the outer one closes just before returning.
                composer.V(1257603829)
                composer.p(false)
                var sheetOffset = composer.f(g1_2.a)
                var style = composer.K()
                // s0_2 is recreated when g1_2.a is reported changed, or on first use.
                if (sheetOffset || style === empty) {
                    style = s0_2()
                    composer.f0(style)
                }
                val sheetState = style as s0_2
                composer.p(false)
                sheetState
            }
            7 -> {
                val dispatchFunction = e as d0.s0_2
                val destinationId = p2 as a0_2
                dispatchFunction.e.d(destinationId.c, w_2.d)
                unit
            }
            8 -> {
                val autoStyleState = e as v6.a0_2
                val composer = p2 as k_2
                val flags = p3 as Int
                // Uses the same flag rule as case 2.
                val changed: Boolean = (flags and 0x11) != 16
                val dispatchFunction = composer as f0_2
                if (dispatchFunction.N(flags and 1, changed)) {
                    val colorScheme = composer.j(u6.c_2.a) as u6.b_2
                    val big = (colorScheme.X.value as m1.t_2).a
                    val automaticSwitch = autoStyleState.i.value as p0.y0_2
                    val insets: c0_2 = n1_2.c
                    var sheetOffset = composer.K()
                    // The handler slot is filled once with v6.f_2.e and never rebuilt.
                    if (sheetOffset === empty) {
                        sheetOffset = v6.f_2.e
                        composer.f0(sheetOffset)
                    }
                    val modifier = m0_2.b(insets, unit, sheetOffset as PointerInputEventHandler)
                    // The non-short-circuit or makes both f and e run and record their inputs,
                    // even when the first already reports a change.
                    val focusTask = composer.f(automaticSwitch) or composer.e(big)
                    sheetOffset = composer.K()
                    if (focusTask || sheetOffset === empty) {
                        sheetOffset = u_2(automaticSwitch, big)
                        composer.f0(sheetOffset)
                    }
                    val outgoingCallback = sheetOffset as m5.c_2
                    v.m_2.a(j1.f_2.d(modifier, outgoingCallback), composer, 0)
                } else {
                    // The body is skipped when N says nothing must run.
                    composer.Q()
                }
                unit
            }
            else -> {
                // Any d outside 0..8 lands here, expecting e to be b0.f_2 and p1 a Throwable.
                val destroyCallback = e as b0.f_2
                val cause = p1 as Throwable
                destroyCallback.invoke(cause)
                unit
            }
        }
    }
}
