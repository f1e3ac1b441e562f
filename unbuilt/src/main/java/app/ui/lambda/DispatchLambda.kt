/*
 * Routes one three-argument callback to one of twelve numbered bodies or a fallback, chosen by
 * kind. The values in first and second are fixed when the object is built, and p1 to p3 arrive on
 * each call. Kind 0 puts a typeface span on a Spannable, and kinds 1 to 6 forward to screen item
 * functions. Kinds 7 to 11 work the f0_2 composer passed as p2, keeping values in its slots, and
 * any other kind computes a pager target. Every argument is cast unchecked, so a kind given
 * mismatched arguments throws ClassCastException at the first bad cast.
 */
package app.ui.lambda

import app.pointer.m0_2
import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import com.zalnevia.module.RuleConflict
import com.zalnevia.module.ui.AppState
import com.zalnevia.module.ui.appPickerListItem
import com.zalnevia.module.ui.appSetItem
import com.zalnevia.module.ui.hyper.HyperGestureHandler
import com.zalnevia.module.ui.keyActionItem
import com.zalnevia.module.ui.ruleConflictItem
import com.zalnevia.module.ui.selfCheckColumnContent
import com.zalnevia.module.ui.selfCheckListItem
import d0.g1_2
import d0.k1_2
import d1.t_2
import f1.n_2
import app.ui.components.v_2
import app.ui.components.x2_2
import kotlin.math.abs
import kotlin.math.min
import gesture.i0_2
import p0.f0_2
import p0.m2_2
import p0.q_2
import p0.y0_2
import q.d_2
import r.j2
import r.t1_2
import r2.b_2
import r2.c_2
import r2.g0_2
import r2.o0_2
import v.n1_2
import v.u_2
import v2.e_2
import v2.k_2
import v2.r_2
import app.motion.a0_2
import z.z_2

/**
 * Lambda bodies of several screens, selected by [kind].
 */
class DispatchLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Return types differ by kind: Unit for 0, 8, 10 and 11, whatever the item function
        // returns for 1 to 6, a modifier for 7 and 9, and a Float for every other kind, so callers
        // must know which kind they built.
        return when (kind) {
        0 -> {
            val builder = first as Spannable
            val style = second as b_2
            val span = p1 as g0_2
            val textStart = p2 as Int
            val textEnd = p3 as Int
            val fontFamily = span.f
            // A null weight falls back to k_2.f, and null italic and decoration fields fall back
            // to 0 and 65535 before the lookup.
            val weight = span.c ?: k_2.f
            val italic = span.d?.a ?: 0
            val decoration = span.e?.a ?: 65535
            val resolver = style.e as c_2
            val fontRequest = (resolver.e as e_2).b(fontFamily, weight, italic, decoration)
            // An r_2 result already holds the typeface in d. Any other result is wrapped in c1.j_2
            // with the previous resolver.j, and that wrapper replaces resolver.j, so the next call
            // passes it in turn.
            val typeface = if (fontRequest !is r_2) {
                val tracked = c1.j_2(fontRequest, resolver.j)
                resolver.j = tracked
                tracked.c as Typeface
            } else {
                fontRequest.d as Typeface
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at textStart or textEnd outside
            // the span.
            builder.setSpan(
                u2.b_2(1, typeface),
                textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            Unit
        }
        1 -> {
            // Kinds 1 to 5 differ only in the captured pair and the function called, and p1 to p3
            // pass through in the same order.
            val builtinItems = first as List<String>
            val state = second as AppState
            appPickerListItem(builtinItems, state, p1 as x.c_2, p2 as p0.k_2, p3 as Int)
        }
        2 -> {
            val profileKey = first as String
            val rule = second as (String) -> Unit
            keyActionItem(profileKey, rule, p1 as x.c_2, p2 as p0.k_2, p3 as Int)
        }
        3 -> {
            val apps = first as Set<String>
            val appState = second as AppState
            appSetItem(apps, appState, p1 as x.c_2, p2 as p0.k_2, p3 as Int)
        }
        4 -> {
            val conflict = first as RuleConflict
            val appState = second as AppState
            ruleConflictItem(conflict, appState, p1 as x.c_2, p2 as p0.k_2, p3 as Int)
        }
        5 -> {
            val failures = first as List<*>
            val checker = second as u6.b_2
            selfCheckListItem(failures, checker, p1 as x.c_2, p2 as p0.k_2, p3 as Int)
        }
        6 -> {
            val appState = first as AppState
            val dialogState = second as y0_2
            // Unlike kinds 1 to 5, p1 is cast to u_2 here.
            selfCheckColumnContent(appState, dialogState, p1 as u_2, p2 as p0.k_2, p3 as Int)
        }
        7 -> {
            val gestureHandler = first as HyperGestureHandler
            val interactionSource = second as t.j_2
            // p1 and p3 are ignored, and p2 must be an f0_2 or the second cast throws.
            val composer = p2 as p0.k_2
            val composerImpl = composer as f0_2
            // Each kept value below follows one pattern: the value returned by K() is compared by
            // identity with p0.j_2.a. Only when it matches, or a listed input changed, is a new
            // value built and handed to f0. This V call is paired with p(false) before the
            // modifier returns.
            composerImpl.V(-102778667)
            val empty = p0.j_2.a
            var scopeSlot = composerImpl.K()
            if (scopeSlot === empty) {
                scopeSlot = q_2.l(composerImpl)
                composerImpl.f0(scopeSlot)
            }
            val scope = scopeSlot as w5.u_2
            var stateSlot = composerImpl.K()
            if (stateSlot === empty) {
                stateSlot = q_2.s(null)
                composerImpl.f0(stateSlot)
            }
            val pressState = stateSlot as y0_2
            val currentHandler = q_2.x(gestureHandler, composerImpl)
            val sourceChanged = composerImpl.f(interactionSource)
            var effectSlot = composerImpl.K()
            // g1_2 captures pressState and interactionSource, so a new source forces a new
            // instance instead of reusing one that holds the old source.
            if (sourceChanged || effectSlot === empty) {
                effectSlot = g1_2(pressState, interactionSource, 0)
                composerImpl.f0(effectSlot)
            }
            q_2.e(interactionSource, effectSlot as (Any?) -> Any?, composerImpl)
            // This uses or, not ||, so all three calls run on every pass even after the first
            // returns true; a short-circuit would leave the later calls unmade on some passes.
            val handlerChanged = composerImpl.h(scope) or composerImpl.f(interactionSource) or composerImpl.f(currentHandler)
            var handlerSlot = composerImpl.K()
            if (handlerChanged || handlerSlot === empty) {
                handlerSlot = k1_2(scope, pressState, interactionSource, currentHandler)
                composerImpl.f0(handlerSlot)
            }
            val handler = handlerSlot as PointerInputEventHandler
            // The modifier starts from f1.k_2.a and gets interactionSource and the handler built
            // above through m0_2.b.
            val modifier = m0_2.b(f1.k_2.a, interactionSource, handler)
            composerImpl.p(false)
            modifier
        }
        8 -> {
            val content = first as String
            var textStyle = second as o0_2?
            val composer = p2 as p0.k_2
            val changedFlags = p3 as Int
            // For example, flags 16 give 16 and 0x11 = 16, so shouldCompose is false, while flags
            // 17 or 0 give 17 or 0, which differ from 16, so it is true. When N returns false, Q
            // is called instead of drawing.
            val shouldCompose = (changedFlags and 0x11) != 16
            val composerImpl = composer as f0_2
            if (composerImpl.N(changedFlags and 1, shouldCompose)) {
                // Without an explicit style the themed one is used.
                if (textStyle == null) {
                    // Both branches call V with different numbers, and the single p(false) after
                    // them closes whichever one ran.
                    composerImpl.V(831474483)
                    textStyle = (composerImpl.j(u6.l_2.a) as u6.k_2).e.value as o0_2
                } else {
                    composerImpl.V(831473398)
                }
                composerImpl.p(false)
                // Only content and textStyle vary here, and all other arguments to v_2.j are
                // fixed.
                v_2.j(content, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 131070)
            } else {
                composerImpl.Q()
            }
            Unit
        }
        9 -> {
            // p1 and p3 are ignored, and q_2.n receives targetProvider only while the target slot
            // is still empty.
            val targetProvider = first as () -> Any?
            val modifierFactory = second as (Any?) -> Any?
            val composer = p2 as p0.k_2
            val composerImpl = composer as f0_2
            composerImpl.V(759876635)
            val empty = p0.j_2.a
            var targetSlot = composerImpl.K()
            if (targetSlot === empty) {
                targetSlot = q_2.n(targetProvider)
                composerImpl.f0(targetSlot)
            }
            val target = targetSlot as m2_2
            var animationSlot = composerImpl.K()
            if (animationSlot === empty) {
                // The animation starts from the current target's a value, and later target changes
                // don't rebuild it, since this slot checks only for emptiness.
                val start = (target.value as l1.b_2).a
                animationSlot = n.c_2(l1.b_2(start), i0_2.b, l1.b_2(i0_2.c), 8)
                composerImpl.f0(animationSlot)
            }
            val animation = animationSlot as n.c_2
            val animationChanged = composerImpl.h(animation)
            var effectSlot = composerImpl.K()
            // a0.i_2 ties target to animation and is rebuilt only when h reports a change for the
            // animation or the slot is empty.
            if (animationChanged || effectSlot === empty) {
                effectSlot = a0.i_2(target, animation, null, 6)
                composerImpl.f0(effectSlot)
            }
            q_2.g(Unit, effectSlot as (Any?, Any?) -> Any?, composerImpl)
            val animationState = animation.c
            val stateChanged = composerImpl.f(animationState)
            var valueSlot = composerImpl.K()
            if (stateChanged || valueSlot === empty) {
                // modifierFactory receives a () -> Any? built by x2_2 from animation.c rather than
                // a value, and it is rebuilt when f reports a change in that state.
                valueSlot = x2_2(animationState, 2)
                composerImpl.f0(valueSlot)
            }
            val modifier = modifierFactory.invoke(valueSlot as () -> Any?) as n_2
            composerImpl.p(false)
            modifier
        }
        10 -> {
            val itemsBuilder = first as (d_2) -> Unit
            val itemScope = second as q.c_2
            val composer = p2 as p0.k_2
            val changedFlags = p3 as Int
            val shouldCompose = (changedFlags and 0x11) != 16
            val composerImpl = composer as f0_2
            // Same skip rule as kind 8: N decides with bit 1 and the 0x11 test, and Q is called
            // when nothing is drawn.
            if (composerImpl.N(changedFlags and 1, shouldCompose)) {
                var listSlot = composerImpl.K()
                if (listSlot === p0.j_2.a) {
                    listSlot = d_2()
                    composerImpl.f0(listSlot)
                }
                val itemList = listSlot as d_2
                // The remembered list is refilled on every composition.
                itemList.a.clear()
                // Clearing first matters because the list persists between passes; without it,
                // itemsBuilder would append duplicate items each time.
                itemsBuilder.invoke(itemList)
                itemList.a(itemScope, composer, 0)
            } else {
                composerImpl.Q()
            }
            Unit
        }
        11 -> {
            val animatedContent = first as a0_2
            val effectTarget = second as t_2
            val composer = p2 as p0.k_2
            val changedFlags = p3 as Int
            val shouldCompose = (changedFlags and 0x11) != 16
            val composerImpl = composer as f0_2
            if (composerImpl.N(changedFlags and 1, shouldCompose)) {
                val fillModifier = n1_2.c
                val measurePolicy = v.m_2.d(f1.c_2.d, false)
                // The node gets its measure policy, local map, key hash and the modifier built
                // from n1_2.c, set in that order through q_2.z, with q_2.v between the hash and
                // the modifier.
                val compositeKeyHash = composerImpl.T.hashCode()
                val localMap = composerImpl.l()
                val materialized = f1.a_2.c(fillModifier, composer)
                // Emit the layout node.
                composerImpl.Y()
                // S picks between k() and i0() before the node's values are set.
                if (composerImpl.S) {
                    composerImpl.k()
                } else {
                    composerImpl.i0()
                }
                q_2.z(measurePolicy, g2.d_2.d, composer)
                q_2.z(localMap, g2.d_2.c, composer)
                q_2.z(compositeKeyHash, g2.d_2.e, composer)
                q_2.v(composer)
                q_2.z(materialized, g2.d_2.b, composer)
                (animatedContent.k.value as (p0.k_2, Int) -> Any?).invoke(composer, 0)
                composerImpl.p(true)
                // The effect is keyed by animatedContent.a, but its lambda is rebuilt when either
                // captured object changes.
                val effectKey = animatedContent.a
                val changed = composerImpl.f(animatedContent) or composerImpl.f(effectTarget)
                var effectSlot = composerImpl.K()
                if (changed || effectSlot === p0.j_2.a) {
                    effectSlot = j2(10, animatedContent, effectTarget)
                    composerImpl.f0(effectSlot)
                }
                q_2.e(effectKey, effectSlot as (Any?) -> Any?, composer)
            } else {
                composerImpl.Q()
            }
            Unit
        }
        else -> {
            // Any kind outside 0 to 11 lands here and returns p2 or p3 as a Float, based on fling
            // speed and page position.
            val pagerState = first as z_2
            val layoutDirection = second as d3.m_2
            val velocity = p1 as Float
            var lowerBound = p2 as Float
            val upperBound = p3 as Float
            var forward = s.b_2.A(pagerState, velocity)
            // Horizontal paging outside left-to-right layouts flips the direction.
            if (pagerState.k().e != t1_2.Vertical && layoutDirection != d3.m_2.Ltr) {
                forward = !forward
            }
            val pageCount = pagerState.k().b
            // An empty pager gives offset 0 instead of dividing by zero. For example, s.b_2.o
            // returning 2.6 with 4 pages gives 0.65, so offsetFraction is 0.65.
            val pageOffset = if (pageCount == 0) 0.0f else s.b_2.o(pagerState) / pageCount
            val offsetFraction = pageOffset - pageOffset.toInt()
            val density = pagerState.n_3
            // 0: velocity below threshold, 1: positive velocity, 2: negative velocity
            var flingKind = 0
            // A speed at or above density.N(s.k_2.a) counts as a fling; below it, flingKind stays
            // 0.
            if (!(abs(velocity) < density.N(s.k_2.a))) {
                flingKind = if (velocity > 0.0f) 1 else 2
            }
            if (flingKind == 0) {
                // On a slow release past half a page, forward picks upper. Otherwise, if the
                // offset reaches the smaller of n_3.N(z.c0_2.a) and half of m(), divided by m(),
                // the reverse of forward picks. Failing both, the bound with the smaller absolute
                // value wins, and a tie goes to upper. With offsetFraction 0.65 the first test
                // holds, so upper is returned only when forward is true.
                val pickUpper = if (abs(offsetFraction) > 0.5f) {
                    forward
                } else if (abs(pageOffset) >= abs(min(pagerState.n_3.N(z.c0_2.a), pagerState.m() / 2.0f) / pagerState.m())) {
                    !forward
                } else {
                    !(abs(lowerBound) < abs(upperBound))
                }
                if (pickUpper) {
                    lowerBound = upperBound
                }
            } else if (flingKind != 1) {
                // flingKind 2 leaves lowerBound unchanged, so a negative fling returns p2, and the
                // else branch below makes a positive fling return p3.
                if (flingKind != 2) {
                    lowerBound = 0.0f
                }
            } else {
                lowerBound = upperBound
            }
            lowerBound
        }
    }}
}
