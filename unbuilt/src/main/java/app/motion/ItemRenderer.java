/*
 * Renders animated items by calling the composer passed in directly. renderItems reads the
 * localItems and localOtherItems lists and the window size, decides whether the window is large,
 * and calls renderItem once per AnimatedItem, keyed by its position. renderList remembers one
 * AnimatedItem per call site and starts effects that tie it to the passed specs and the item list.
 * renderItem puts each item in a layout node with two m.l_2.b layers driven by one remembered
 * toggle state. Each method ends by storing a restart lambda with its own arguments on the scope
 * the composer returns.
 */
package app.motion;

import h2.h2_2;
import h2.l1_2;
import h2.w1_2;

import java.util.List;
import java.util.ListIterator;
import java.util.WeakHashMap;

import n.j1_2;
import n.k1_2;

import p0.m1_2;
import p0.m2_2;
import p0.r1_2;
import p0.y0_2;

import r.j2;

import v.n1_2;
import v.y1_2;
import v.z1_2;

import app.common.ItemsUpdater;
import app.effects.ItemLambda;
import app.ui.components.SuspendActionLambda;

public final class ItemRenderer {
    public void renderItem(AnimatedItem item, boolean ultraWide, p0.k_2 composer, int changed) {
        p0.f0_2 impl = (p0.f0_2) composer;
        impl.W(-390794067);
        // Bit 4 or 2 records whether item compares as changed, and 32 or 16 does the same for
        // ultraWide. Example: with changed 0 and neither argument changed, flags is 2|16 = 18, so
        // the masked test below is false and N may skip to Q. If item changed, the value becomes
        // 4|16, masks to 16, and the body runs.
        int flags = (impl.f(item) ? 4 : 2) | changed | (impl.g(ultraWide) ? 32 : 16);
        if (impl.N(flags & 1, (flags & 0x13) != 18)) {
            // Each K/f0 pair reads the next remembered slot and builds a value only when it holds
            // the marker p0.j_2.a. So toggleState and the two Boolean holders are created false
            // once and then reused.
            Object o2 = impl.K();
            p0.c_2 marker = p0.j_2.a;
            if (o2 == marker) {
                o2 = new n.k0_2(Boolean.FALSE);
                impl.f0(o2);
            }
            n.k0_2 toggleState = (n.k0_2) o2;
            Object o3 = impl.K();
            if (o3 == marker) {
                o3 = p0.q_2.s(Boolean.FALSE);
                impl.f0(o3);
            }
            y0_2 mutableState = (y0_2) o3;
            Object o4 = impl.K();
            if (o4 == marker) {
                o4 = p0.q_2.s(Boolean.FALSE);
                impl.f0(o4);
            }
            y0_2 mutableState2 = (y0_2) o4;
            h2_2 windowInfo = (h2_2) impl.j(l1_2.q);
            d3.c_2 density = (d3.c_2) impl.j(l1_2.h);
            WeakHashMap insetViews = y1_2.v_3;
            v.a_2 insets = v.b_2.e(impl).c;
            m2_2 position = item.position;
            float size = item.size;
            Object value = position.getValue();
            // Using the non-short-circuit | makes every comparison call run on each pass. That way
            // the composer sees the same sequence of calls whether or not an earlier key changed.
            // Bits 0xe equal to 4 mean item changed.
            boolean keysChanged = (flags & 0xe) == 4 | impl.h(toggleState) | impl.f(insets) | impl.f(density) | impl.f(windowInfo);
            Object rememberedValue = impl.K();
            if (keysChanged || rememberedValue == marker) {
                rememberedValue = new ItemRenderLambda(item, toggleState, insets, density, windowInfo, mutableState2, mutableState, null);
                impl.f0(rememberedValue);
            }
            // The effect is keyed on position's current value. Its lambda captures item, the
            // toggle, insets, density, window info and both Boolean holders, and is rebuilt only
            // when one of those keys changes.
            p0.q_2.g(value, (m5.e_2) rememberedValue, impl);
            Boolean bool2 = toggleState.a();
            Boolean b2 = (Boolean) mutableState.getValue();
            boolean toggleChanged = impl.h(toggleState);
            Object rememberedValue2 = impl.K();
            if (toggleChanged || rememberedValue2 == marker) {
                rememberedValue2 = new SuspendActionLambda(toggleState, mutableState, null, 2);
                impl.f0(rememberedValue2);
            }
            // A second effect keyed on the toggle's current value and mutableState's value.
            // SuspendActionLambda kind 2 links those two.
            p0.q_2.f(bool2, b2, (m5.e_2) rememberedValue2, impl);
            d1.t_2 itemList = (d1.t_2) impl.j(TransitionSpecs.localItems);
            boolean shouldAnimate;
            // shouldAnimate is true only when the window is ultra-wide and the item's visibleFlag
            // is true; any other combination gives false.
            if (ultraWide && (Boolean) item.visibleFlag.getValue()) {
                shouldAnimate = true;
            } else {
                shouldAnimate = false;
            }
            v.c0_2 fillModifier = n1_2.c;
            e2.m0_2 measurePolicy = v.m_2.d(f1.c_2.d, false);
            int compositeKeyHash = Long.hashCode(impl.T);
            m1_2 localMap = impl.l();
            f1.n_2 modifier = f1.a_2.c(fillModifier, impl);
            impl.Y();
            // impl.S selects impl.k() or impl.i0() before the node's measure policy, locals, key
            // hash and modifier are applied through p0.q_2.z.
            if (impl.S) {
                impl.k();
            } else {
                impl.i0();
            }
            p0.q_2.z(measurePolicy, g2.d_2.d, impl);
            p0.q_2.z(localMap, g2.d_2.c, impl);
            p0.q_2.z(compositeKeyHash, g2.d_2.e, impl);
            p0.q_2.v(impl);
            p0.q_2.z(modifier, g2.d_2.b, impl);
            // With animating true, the first layer takes item.enterSpec and item.exitSpec, or the
            // fast defaults when they are null, and renders ItemLambda kind 8. Otherwise it gets
            // no specs and ScreenOffOrWarmupTask.CONTENT.
            if ((Boolean) item.animating.getValue()) {
                impl.V(-439297492);
                // Each layer's f1.r_2 comes from size minus a small step. For size 3, the
                // animating first layer gets 2.999, the still variant 2.998 and the main layer 3,
                // so the values stay ordered and below the next item's size 4.
                f1.r_2 zIndex = new f1.r_2(size - 0.001F);
                m.e0_2 scaleIn = (m.e0_2) item.enterSpec.getValue();
                m.e0_2 enter = scaleIn == null ? AnimationDefaults.fastScaleSpec : scaleIn;
                m.f0_2 fadeOut = (m.f0_2) item.exitSpec.getValue();
                m.l_2.b(toggleState, zIndex, enter, fadeOut == null ? AnimationDefaults.fastOffsetSpec : fadeOut, null,
                        z0.j_2.d(-1518717996, new ItemLambda(8, item), impl), impl, 196608, 16);
                impl.p(false);
            } else {
                impl.V(-437643673);
                m.l_2.b(toggleState, new f1.r_2(size - 0.002F), null, null, null, ScreenOffOrWarmupTask.CONTENT, impl, 196608, 28);
                impl.p(false);
            }
            f1.r_2 zIndex = new f1.r_2(size);
            m.e0_2 enter = (m.e0_2) item.scaleSpec.getValue();
            // Only when scaleSpec holds null is an enter spec built here, remembered and rebuilt
            // when shouldAnimate flips. A spec set on the item always wins.
            if (enter == null) {
                impl.V(955755041);
                ItemRenderer renderer = AnimationDefaults.renderer;
                Float threshold = 0.0001F;
                boolean animateChanged = impl.g(shouldAnimate);
                Object rememberedValue6 = impl.K();
                if (animateChanged || rememberedValue6 == marker) {
                    // In the animated case, two springs with damping 0.9, stiffness 438.6 and
                    // threshold 0.0001 are combined. One feeds m.z_2.b, the other an m.k0_2
                    // starting at 0.8 around m1.v0_2.b.
                    if (shouldAnimate) {
                        m.e0_2 fadeIn = m.z_2.b(new n.r0_2(0.9F, 438.6F, threshold), 2);
                        n.r0_2 spring = new n.r0_2(0.9F, 438.6F, threshold);
                        long origin = m1.v0_2.b;
                        rememberedValue6 = fadeIn.a(new m.e0_2(new m.q0_2(null, null, null, new m.k0_2(0.8F, origin, spring), null, 119)));
                    } else {
                        // In the still case, a single spring of 0.88 and 450 drives an m.n0_2
                        // whose provider is m.g_2 kind 10 over z1_2(4).
                        n.r0_2 spring = n.d_2.q(0.88F, 450.0F, null, 4);
                        z1_2 slideOffset = new z1_2(4);
                        k1_2 converter = m.z_2.a;
                        m.g_2 slideProvider = new m.g_2(slideOffset, 10);
                        rememberedValue6 = new m.e0_2(new m.q0_2(null, new m.n0_2(slideProvider, spring), null, null, null, 125));
                    }
                    impl.f0(rememberedValue6);
                }
                enter = (m.e0_2) rememberedValue6;
            } else {
                impl.V(955754080);
            }
            impl.p(false);
            m.f0_2 exit = (m.f0_2) item.offsetSpec.getValue();
            // This mirrors the enter branch for exits, using 200 tweens with a5.d_2(14). The still
            // case uses provider kind 11 instead of 10.
            if (exit == null) {
                impl.V(955758784);
                ItemRenderer renderer = AnimationDefaults.renderer;
                boolean animateChanged = impl.g(shouldAnimate);
                Object rememberedValue8 = impl.K();
                if (animateChanged || rememberedValue8 == marker) {
                    if (shouldAnimate) {
                        m.f0_2 fadeOut = m.z_2.c(n.d_2.r(200, new a5.d_2(14), 2), 2);
                        j1_2 tween = n.d_2.r(200, new a5.d_2(14), 2);
                        long origin = m1.v0_2.b;
                        rememberedValue8 = fadeOut.a(new m.f0_2(new m.q0_2(null, null, null, new m.k0_2(0.8F, origin, tween), null, 119)));
                    } else {
                        j1_2 tween = n.d_2.r(200, new a5.d_2(14), 2);
                        z1_2 slideOffset = new z1_2(4);
                        k1_2 converter = m.z_2.a;
                        m.g_2 slideProvider = new m.g_2(slideOffset, 11);
                        rememberedValue8 = new m.f0_2(new m.q0_2(null, new m.n0_2(slideProvider, tween), null, null, null, 125));
                    }
                    impl.f0(rememberedValue8);
                }
                exit = (m.f0_2) rememberedValue8;
            } else {
                impl.V(955757854);
            }
            impl.p(false);
            // The main layer is placed at the item's exact size and renders a3.a_2 kind 11 with
            // the item and the localItems list.
            m.l_2.b(toggleState, zIndex, enter, exit, null, z0.j_2.d(1223001487, new a3.a_2(11, item, itemList), impl), impl, 196608, 16);
            // p(true) closes the layout node group. Each p(false) before it closes the group
            // opened by the matching V call.
            impl.p(true);
        } else {
            // The body was skipped, so no slots are read and the remembered values stay as they
            // were.
            impl.Q();
        }
        // r returns null when no restart scope was recorded. Otherwise RenderItemLambda, holding
        // the same item, ultraWide and changed, lets the composer rerun renderItem on its own.
        r1_2 endRestartGroup = impl.r();
        if (endRestartGroup != null) {
            endRestartGroup.d = new RenderItemLambda(this, item, ultraWide, changed);
            return;
        }
    }

    public void renderList(y0_2 position, m.e0_2 enter, m.f0_2 exit, boolean animating, boolean visible, boolean useScopedList, m5.e_2 coroutineAction, p0.k_2 composer, int changed) {
        p0.f0_2 impl = (p0.f0_2) composer;
        impl.W(200290691);
        // The constant 0x6db0000 fills the change bits of the parameters that are not compared
        // here. Only enter, exit and useScopedList contribute through real comparisons.
        int flags = changed | (impl.f(enter) ? 32 : 16) | (impl.f(exit) ? 256 : 128) | 0x6db0000
                | (impl.g(useScopedList) ? 536870912 : 268435456);
        if (impl.N(flags & 1, (0x12492493 & flags) != 306783378)) {
            List itemList;
            // With useScopedList, the list comes from localScopedItems, and from localItems when
            // that local yields null. Without it, localItems is always used.
            if (useScopedList) {
                impl.V(1151198821);
                itemList = (List) impl.j(TransitionSpecs.localScopedItems);
                if (itemList == null) {
                    impl.V(-794146966);
                    itemList = (d1.t_2) impl.j(TransitionSpecs.localItems);
                } else {
                    impl.V(-794148547);
                }
                impl.p(false);
                impl.p(false);
            } else {
                impl.V(1151276166);
                itemList = (d1.t_2) impl.j(TransitionSpecs.localItems);
                impl.p(false);
            }
            Object rememberedValue = impl.K();
            p0.c_2 empty = p0.j_2.a;
            // This runs once per call site. The item takes the current counter as its size, and
            // the counter grows by 1: the first call site gets 1.0, the second 2.0, and so on. The
            // counter is not lowered anywhere here.
            if (rememberedValue == empty) {
                float counter = AnimationDefaults.counter;
                AnimationDefaults.counter = 1.0F + counter;
                rememberedValue = new AnimatedItem(position, counter);
                impl.f0(rememberedValue);
            }
            AnimatedItem animatedItem = (AnimatedItem) rememberedValue;
            // Each argument, plus four nulls, goes through p0.q_2.x to become a y0_2 holder.
            // ListEffect receives these holders, not the raw values.
            y0_2 enterState = p0.q_2.x(enter, impl);
            y0_2 exitState = p0.q_2.x(exit, impl);
            y0_2 animatingState = p0.q_2.x(animating, impl);
            y0_2 visibleState = p0.q_2.x(visible, impl);
            y0_2 enterSpecState = p0.q_2.x(null, impl);
            y0_2 exitSpecState = p0.q_2.x(null, impl);
            y0_2 hoverState = p0.q_2.x(null, impl);
            y0_2 pressState = p0.q_2.x(null, impl);
            y0_2 actionState = p0.q_2.x(coroutineAction, impl);
            // ListEffect is rebuilt when the remembered item or any of the ten holder instances
            // compares as changed. It is then registered through p0.q_2.h.
            boolean statesChanged = impl.f(animatedItem) | impl.f(enterState) | impl.f(exitState) | impl.f(animatingState)
                    | impl.f(visibleState) | impl.f(enterSpecState) | impl.f(exitSpecState) | impl.f(hoverState)
                    | impl.f(pressState) | impl.f(actionState);
            Object rememberedValue2 = impl.K();
            if (statesChanged || rememberedValue2 == empty) {
                ListEffect listEffect = new ListEffect(animatedItem, enterState, exitState, animatingState, visibleState, enterSpecState, exitSpecState, hoverState, pressState, actionState);
                impl.f0(listEffect);
                rememberedValue2 = listEffect;
            }
            p0.q_2.h((m5.a_2) rememberedValue2, impl);
            Object value = position.getValue();
            boolean itemsChanged = impl.h(itemList) | impl.f(animatedItem);
            Object rememberedValue3 = impl.K();
            if (itemsChanged || rememberedValue3 == empty) {
                // The d0.u0_2 effect is keyed on position's current value. It is rebuilt when the
                // list instance or the remembered item changes.
                rememberedValue3 = new d0.u0_2(position, itemList, animatedItem, null);
                impl.f0(rememberedValue3);
            }
            p0.q_2.g(value, (m5.e_2) rememberedValue3, impl);
            y0_2 itemPosition = animatedItem.position;
            boolean itemsChanged2 = impl.h(itemList) | impl.f(animatedItem);
            Object rememberedValue4 = impl.K();
            if (itemsChanged2 || rememberedValue4 == empty) {
                // j2 kind 9, holding the list and the item, is registered through p0.q_2.e keyed
                // on the item's position holder.
                rememberedValue4 = new j2(9, itemList, animatedItem);
                impl.f0(rememberedValue4);
            }
            p0.q_2.e(itemPosition, (m5.c_2) rememberedValue4, impl);
        } else {
            impl.Q();
        }
        r1_2 endRestartGroup = impl.r();
        if (endRestartGroup != null) {
            // The restart lambda keeps every argument, so a recomposition of this scope calls
            // renderList with the same inputs.
            endRestartGroup.d = new RecomposeItemLambda(this, position, enter, exit, animating, visible, useScopedList, coroutineAction, changed);
        }
    }

    public void renderItems(p0.k_2 composer, int changed) {
        p0.f0_2 impl = (p0.f0_2) composer;
        impl.W(-74985928);
        // With changed 0, both arguments to N are false and the body may be skipped. A set low bit
        // forces it to run.
        int skipFlag = changed & 1;
        boolean isLarge = true;
        if (impl.N(skipFlag, skipFlag != 0)) {
            d1.t_2 itemList = (d1.t_2) impl.j(TransitionSpecs.localItems);
            d1.t_2 itemList2 = (d1.t_2) impl.j(TransitionSpecs.localOtherItems);
            w1_2 windowSize = (w1_2) impl.j(l1_2.u);
            float dimension = d3.h_2.b(windowSize.a());
            // isLarge stays true only when d3.h_2.a of the size is at least 480 and d3.h_2.b at
            // least 840. For example, 600 and 900 give true, while 600 and 700 give false.
            if (d3.f_2.a(d3.h_2.a(windowSize.a()), 480) < 0 || d3.f_2.a(dimension, 840) < 0) {
                isLarge = false;
            }
            impl.V(952973683);
            ListIterator iterator = itemList.listIterator();
            while (true) {
                a5.a_2 itemIterator = (a5.a_2) iterator;
                if (!itemIterator.hasNext()) {
                    break;
                }
                AnimatedItem animatedItem = (AnimatedItem) itemIterator.next();
                // Each item gets its own group keyed by its position holder, so items keep their
                // remembered slots when the list order changes. renderItem is always passed
                // changed 384.
                impl.R(952975095, 0, animatedItem.position, null);
                AnimationDefaults.renderer.renderItem(animatedItem, isLarge, impl, 384);
                impl.p(false);
            }
            impl.p(false);
            impl.V(952982109);
            a5.a_2 iterator2 = (a5.a_2) itemList2.listIterator();
            if (iterator2.hasNext()) {
                // entries of this list cannot be rendered here
                iterator2.next();
                throw new ClassCastException();
            }
            impl.p(false);
            Integer value = itemList.size();
            Integer value2 = itemList2.size();
            boolean listsChanged = impl.f(itemList) | impl.f(itemList2);
            Object rememberedValue = impl.K();
            p0.c_2 empty = p0.j_2.a;
            if (listsChanged || rememberedValue == empty) {
                rememberedValue = new SuspendActionLambda(itemList, itemList2, null, 3);
                impl.f0(rememberedValue);
            }
            // This effect restarts when either list's size changes. SuspendActionLambda kind 3
            // holds both lists.
            p0.q_2.f(value, value2, (m5.e_2) rememberedValue, impl);
            boolean listsChanged2 = impl.f(itemList) | impl.f(itemList2);
            Object rememberedValue2 = impl.K();
            if (listsChanged2 || rememberedValue2 == empty) {
                rememberedValue2 = new j2(8, itemList, itemList2);
                impl.f0(rememberedValue2);
            }
            m5.c_2 function1 = (m5.c_2) rememberedValue2;
            // It is keyed on the constant y4.m_2.a rather than on the lists. The j2 kind 8 lambda
            // is rebuilt when either list instance changes.
            p0.q_2.e(y4.m_2.a, function1, impl);
        } else {
            impl.Q();
        }
        r1_2 endRestartGroup = impl.r();
        if (endRestartGroup != null) {
            // ItemsUpdater kind 27 keeps changed and this renderer so renderItems can be rerun on
            // its own.
            endRestartGroup.d = new ItemsUpdater(changed, 27, this);
        }
    }
}
