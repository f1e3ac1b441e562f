/*
 * Bundles up to four captured values into one single-argument object whose invoke runs one of six
 * bodies, chosen by branch. The first body forwards to MainScreenKt.mainListItems. The others open
 * a session on a service and record it in three places, clamp an animated value, advance a list of
 * timed entries on each frame, step a scroll by the change since the last call, and fill a shape
 * in one pass or as top, middle and bottom strips. Holders passed in the slots keep their d fields
 * across calls, so the same instance must be reused from one step or frame to the next.
 */
package com.zalnevia.module.ui

import d0.r0_2
import kotlin.jvm.internal.q_2
import n.i_2
import p0.m2_2
import p0.y0_2
import r.p2_2
import r.q1_2
import w2.s_2
import w2.t_2
import w2.w_2
import x.p_2

class DrawLambda2 : m5.c_2 {
    /**
     * Branches 0 to 4 have their own cases, and any other value runs the shape-filling case.
     */
    @JvmField
    val branch: Int

    @JvmField
    val stateArg: Any?

    @JvmField
    val contextArg: Any?

    @JvmField
    val specArg: Any?

    @JvmField
    val stateHolder: Any?

    constructor(stateArg: Any?, contextArg: Any?, specArg: Any?, stateHolder: Any?, branch: Int) {
        this.branch = branch
        this.stateArg = stateArg
        this.contextArg = contextArg
        this.specArg = specArg
        this.stateHolder = stateHolder
    }

    /**
     * Fixed to branch 3. frameOverride goes into contextArg and transition into stateArg, the
     * reverse of their parameter order, which matches the slots case 3 reads.
     */
    constructor(frameOverride: y0_2?, transition: n.g0_2?, durationScale: kotlin.jvm.internal.r_2?, scope: w5.u_2?) {
        branch = 3
        contextArg = frameOverride
        stateArg = transition
        specArg = durationScale
        stateHolder = scope
    }

    override fun invoke(arg: Any?): Any? =
        when (branch) {
            0 -> MainScreenKt.mainListItems(
                stateArg as AppState,
                contextArg as y0_2,
                specArg as y0_2,
                stateHolder as y0_2,
                arg as p_2,
            )
            1 -> {
                val state = stateArg as r0_2
                val service = contextArg as t_2
                val value = specArg as s_2
                val options = stateHolder as w2.k_2
                arg as p0.z_2
                // Nothing is opened unless state.b() is true, and in both cases the result of
                // d0.w_2() is returned.
                if (state.b()) {
                    val layoutState = state.d
                    val valueCallback = state.v
                    val actionCallback = state.w
                    // The holder is handed to the callback while still empty and is filled only
                    // after the session exists, so the callback can reach a session created after
                    // it.
                    val sessionRef = kotlin.jvm.internal.u_2()
                    val callback = c1.e_2(layoutState, valueCallback, sessionRef, 7)
                    val inputService = service.a
                    inputService.g(value, options, callback, actionCallback)
                    // The same session object is stored in service.b, sessionRef.d and state.e, so
                    // any code reading one of them sees the same object.
                    val session = w_2(service, inputService)
                    service.b.set(session)
                    sessionRef.d = session
                    state.e = session
                }
                d0.w_2()
            }
            2 -> {
                val animatable = stateArg as n.c_2
                val animationState = contextArg as n.k_2
                val block = specArg as m5.c_2?
                val clampedRef = stateHolder as q_2
                val scope = arg as i_2
                n.d_2.s(scope, animatable.c)
                val current = scope.e
                val clamped = n.c_2.a(animatable, current.value)
                // A value outside the bounds is clamped and the animation is cancelled.
                if (clamped != current.value) {
                    animatable.c.e.value = clamped
                    animationState.e.value = clamped
                    // block runs after the clamped value has been written to both states, so it
                    // sees the clamped value. clampedRef.d is only ever set to true here and is
                    // never cleared in this code.
                    block?.invoke(animatable)
                    scope.a()
                    clampedRef.d = true
                } else {
                    block?.invoke(animatable)
                }
                y4.m_2.a
            }
            3 -> {
                val frameOverride: m2_2 = contextArg as y0_2
                val transition = stateArg as n.g0_2
                val durationScaleRef = specArg as kotlin.jvm.internal.r_2
                val scope = stateHolder as w5.u_2
                val frameTime = arg as Long
                val overrideState = frameOverride.value as m2_2?
                val playTimeNanos = if (overrideState != null) (overrideState.value as Number).toLong() else frameTime
                val startTime = transition.c
                val animations = transition.a
                // A restart happens when no start has been recorded yet (Long.MIN_VALUE) or when
                // the scale from scope.f() differs from the stored one. Every entry then gets i
                // set, so each takes a fresh offset on its next step.
                if (startTime == Long.MIN_VALUE || durationScaleRef.d != n.d_2.o(scope.f())) {
                    transition.c = frameTime
                    val items = animations.d
                    val size = animations.f
                    for (index in 0 until size) {
                        (items[index] as n.e0_2).i = true
                    }
                    durationScaleRef.d = n.d_2.o(scope.f())
                }
                val durationScale = durationScaleRef.d
                // With a zero scale, transition.d is left untouched.
                if (durationScale == 0.0f) {
                    // Animations are disabled: jump every entry to its target value.
                    val items = animations.d
                    val size = animations.f
                    for (index in 0 until size) {
                        val entry = items[index] as n.e0_2
                        val target = entry.g.c
                        entry.f.value = target
                        entry.i = true
                    }
                } else {
                    // Time since the start, divided by the scale. A start of 1_000_000, a play
                    // time of 5_000_000 and a scale of 2 give 2_000_000; a scale of 0.5 would give
                    // 8_000_000.
                    val playTime = ((playTimeNanos - transition.c) / durationScale).toLong()
                    val items = animations.d
                    val size = animations.f
                    var allFinished = true
                    for (index in 0 until size) {
                        val entry = items[index] as n.e0_2
                        // Entries whose h is already true are skipped and keep their last value.
                        // Neither the restart above nor the zero-scale branch clears h.
                        if (!entry.h) {
                            entry.k.b.value = false
                            // i marks a pending restart: the current play time becomes the entry's
                            // own offset j, so its elapsed time starts from 0.
                            if (entry.i) {
                                entry.i = false
                                entry.j = playTime
                            }
                            val elapsed = playTime - entry.j
                            val current = entry.g.b(elapsed)
                            entry.f.value = current
                            entry.h = entry.g.g(elapsed)
                        }
                        if (!entry.h) {
                            allFinished = false
                        }
                    }
                    // True while at least one entry is unfinished. False once all entries are
                    // finished, or when there are no entries.
                    transition.d.value = !allFinished
                }
                y4.m_2.a
            }
            4 -> {
                val previousValue = stateArg as kotlin.jvm.internal.r_2
                val scrollScope = contextArg as r.p1_2
                val scrollingLogic = specArg as p2_2
                val shouldStop = stateHolder as c.b_2
                val scope = arg as i_2
                // The distance moved since the last step; previousValue.d holds the total applied
                // so far.
                val delta = (scope.e.value as Number).toFloat() - previousValue.d
                if (!q1_2.a(delta)) {
                    // Stop when the scroll could not consume the whole delta.
                    if (!q1_2.a(delta - scrollScope.e(scrollingLogic, delta))) {
                        // Returning here skips both the update of previousValue and the shouldStop
                        // check.
                        scope.a()
                        return y4.m_2.a
                    }
                    // Adds the full delta, not the amount that scrollScope.e returned.
                    previousValue.d += delta
                }
                // shouldStop sees the running total, so it can end the step even when the delta
                // was fully consumed.
                if (shouldStop.invoke(previousValue.d) as Boolean) {
                    scope.a()
                }
                y4.m_2.a
            }
            else -> {
                val style = stateArg as s6.d_2
                val brush = contextArg as m1.t_2
                val layer = specArg as p1.b_2
                val path = stateHolder as m1.g_2
                val drawScope = arg as o1.c_2
                val node = drawScope as g2.f0_2
                val drawParams = node.d
                // drawParams.a() packs two floats into one Long, with the width in the high 32
                // bits and the height in the low 32. The larger one decides the path: 1080 by 2000
                // takes this single pass, while 1080 by 3000 takes the split path.
                if (Math.max(
                        Float.fromBits((drawParams.a() shr 32).toInt()),
                        Float.fromBits((drawParams.a() and 0xffffffffL).toInt()),
                    ) <= 2048.0f
                ) {
                    o1.e_2.S0(drawScope, brush.a, 0L, 0.0f, 0, 126)
                    node.f()
                    s6.b_2.b(node, style, true, true)
                } else {
                    // Large areas are drawn in pieces: top edge, clipped middle, bottom edge.
                    val recordContent = m0.t_2(15, drawScope)
                    node.L0(layer, a.a_2.S(drawParams.a()), recordContent)
                    val width = Float.fromBits((drawParams.a() shr 32).toInt())
                    val height = Float.fromBits((drawParams.a() and 0xffffffffL).toInt())
                    val canvas = drawParams.e.d()
                    val topSize = drawParams.a()
                    // The top radius is the larger of style.c(0) and style.c(1), and the bottom
                    // radius the larger of c(2) and c(3), each computed for the current size.
                    val topRadius = Math.max(style.c(0, topSize), style.c(1, topSize))
                    val bottomSize = drawParams.a()
                    val bottomRadius = Math.max(style.c(2, bottomSize), style.c(3, bottomSize))
                    // When the two radii together reach the height, a single strip covers
                    // everything from 0 to height.
                    if (height <= topRadius + bottomRadius) {
                        s6.b_2.a(canvas, width, path, brush, drawScope, layer, style, 0.0f, height, true, true, false)
                    } else {
                        // Rounding outward keeps the middle band clear of the curved ends. A
                        // height of 3000 with radii 24.5 and 16.2 gives a topEdge of 25 and a
                        // bottomEdge of floor(2983.8) = 2983.
                        val topEdge = Math.ceil(topRadius.toDouble()).toFloat()
                        val bottomEdge = Math.floor((height - bottomRadius).toDouble()).toFloat()
                        // A zero radius skips that strip, so the middle band starts at 0 or ends
                        // at floor(height).
                        if (topRadius > 0.0f) {
                            s6.b_2.a(canvas, width, path, brush, drawScope, layer, style, 0.0f, topEdge, true, false, true)
                        }
                        val clipWidth = Float.fromBits((drawParams.a() shr 32).toInt())
                        val drawContext = drawParams.e
                        val savedSize = drawContext.o()
                        drawContext.d().n()
                        // The finally block makes sure k() and z(savedSize) always follow n() and
                        // the h call, even when drawing throws.
                        try {
                            ((drawContext.a as a2.c0_2).e as c1.j_2).d().h(0.0f, topEdge, clipWidth, bottomEdge, 1)
                            o1.e_2.S0(drawScope, brush.a, 0L, 0.0f, 0, 126)
                            m6.a_2.r(drawScope, layer)
                        } finally {
                            drawContext.d().k()
                            drawContext.z(savedSize)
                        }
                        if (bottomRadius > 0.0f) {
                            s6.b_2.a(canvas, width, path, brush, drawScope, layer, style, bottomEdge, height, false, true, true)
                        }
                    }
                }
                y4.m_2.a
            }
        }
}
