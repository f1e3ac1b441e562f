/*
 * Dispatches on kind: one function object serves over twenty callback shapes. Each instance keeps
 * three captured values in first, second and third. invoke casts them, and its argument, to the
 * types the selected branch expects. Text editing, selection movement, menu building, scroll and
 * fling steps, sensor registration and draw-context swapping are all routed through this single
 * class. The secondary constructors fix kind to 18, 19 or 21 and reorder their arguments into the
 * three slots. Passing captures whose types do not match the chosen kind fails with a
 * ClassCastException only when invoke runs.
 */
@file:Suppress("UNCHECKED_CAST")

package app.ui.support

import app.pointer.a0_2
import android.app.RemoteAction
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import app.ui.support.g_2
import app.ui.support.h_2
import app.ui.support.m_2
import com.zalnevia.module.ui.AppState
import com.zalnevia.module.ui.appListItems
import com.zalnevia.module.ui.exportToUri
import com.zalnevia.module.ui.selectTab
import com.zalnevia.module.ui.selfCheckItems
import d0.u1_2
import d0.w0_2
import e2.x0_2
import e2.y_2
import g2.f0_2
import app.ui.components.m3_2
import java.util.concurrent.CancellationException
import k.m0_2
import k1.v_2
import kotlin.jvm.internal.Ref
import motion.NoOpDisposable
import motion.RotationListener
import motion.SensorDisposable
import motion.SensorLifecycleObserver
import gesture.c1_2
import gesture.o0_2
import gesture.r0_2
import gesture.y0_2
import p0.m2_2
import p0.v0_2
import r.h3_2
import r.o2_2
import r.p2_2
import r2.n0_2
import r2.q_2
import app.motion.t0_2
import w2.s_2
import w2.w_2
import w5.s0_2
import w5.u_2
import x.p_2
import y5.r_2

/**
 * Function object holding three captured values; [kind] selects the body that [invoke] runs.
 */
class ActionInvoker(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    /**
     * Builds a kind 19 invoker that updateScrollState reads: first is previousValue, second is
     * scrollScope and third is velocity; the r.q_2 argument is accepted and dropped.
     */
    constructor(
        previousValue: Ref.FloatRef,
        scrollScope: o2_2,
        velocity: Ref.FloatRef,
        @Suppress("UNUSED_PARAMETER") ignoredScope: r.q_2,
    ) : this(previousValue, scrollScope, velocity, 19)

    /**
     * Builds a kind 21 invoker; others goes into second and listeners into third, which is the
     * slot order notifyValueChanged reads back, so swapping them here would swap the two
     * notification loops.
     */
    constructor(
        state: p0.y0_2<*>,
        listeners: ArrayList<*>,
        others: List<*>,
        @Suppress("UNUSED_PARAMETER") ignoredFlag: Boolean,
    ) : this(state, others, listeners, 21)

    /**
     * Builds a kind 18 invoker holding scrollable, job and scrollScope in that order; the h3_2
     * argument is not stored.
     */
    constructor(
        scrollable: r.l_2,
        @Suppress("UNUSED_PARAMETER") ignoredState: h3_2,
        job: s0_2,
        scrollScope: p2_2,
    ) : this(scrollable, job, scrollScope, 18)

    /**
     * Fills the builder's item list with cut, copy, paste, select-all and autofill entries, in
     * that fixed order, between two separators. Captures are y0_2, u_2 and Context; returns Unit.
     */
    private fun addTextActions(argument: Any?): Any {
        val manager = first as y0_2
        val scope = second as u_2
        val context = third as Context
        val builder = argument as f0.a_2
        val items = builder.a
        val separator = g0.f_2.b
        // The same separator instance opens the list here and closes it at the end, so the text
        // actions are fenced off from whatever the builder already holds.
        items.a(separator)

        // Cut needs n0_2.c of the current b_3 to be false, manager.j() to be true and manager.g to
        // be present; copy below drops only the j() requirement.
        val canCut = !n0_2.c(manager.n().b_3) && manager.j() && manager.g != null
        val cutTask = r0_2(manager, null, 1)
        val cutLauncher = a2.e_2(scope, cutTask)
        val cutResources = context.resources
        // Each callback wraps its launcher with the same c.e_2 kind 22 and is built even when its
        // condition is false; only the items.a call is guarded.
        val cutCallback = c.e_2(22, cutLauncher, null)
        if (canCut) {
            val label = cutResources.getString(android.R.string.cut)
            items.a(g0.d_2(g0.e_2.a, label, android.R.attr.actionModeCutDrawable, cutCallback))
        }

        val canCopy = !n0_2.c(manager.n().b_3) && manager.g != null
        val copyTask = r0_2(manager, null, 2)
        val copyLauncher = a2.e_2(scope, copyTask)
        val copyResources = context.resources
        val copyCallback = c.e_2(22, copyLauncher, null)
        if (canCopy) {
            val label = copyResources.getString(android.R.string.copy)
            items.a(g0.d_2(g0.e_2.b, label, android.R.attr.actionModeCopyDrawable, copyCallback))
        }

        // Paste does not look at b_3 at all; it requires j(), a true value in manager.w and a
        // non-null manager.g.
        val canPaste = manager.j() && (manager.w.value as Boolean) && manager.g != null
        val pasteTask = r0_2(manager, null, 3)
        val pasteLauncher = a2.e_2(scope, pasteTask)
        val pasteResources = context.resources
        val pasteCallback = c.e_2(22, pasteLauncher, null)
        if (canPaste) {
            val label = pasteResources.getString(android.R.string.paste)
            items.a(g0.d_2(g0.e_2.c, label, android.R.attr.actionModePasteDrawable, pasteCallback))
        }

        // Select-all is offered when n0_2.d of b_3 differs from the text length, so it is hidden
        // once that value equals the length.
        val canSelectAll = n0_2.d(manager.n().b_3) != manager.n().a.e.length
        val selectAllAction = c1_2(manager, 0)
        val selectAllEnabled = c1_2(manager, 1)
        val selectAllResources = context.resources
        // Unlike the other entries, select-all passes two c1_2 objects to c.e_2 (modes 1 and 0)
        // rather than a launcher and null.
        val selectAllCallback = c.e_2(22, selectAllEnabled, selectAllAction)
        if (canSelectAll) {
            val label = selectAllResources.getString(android.R.string.selectAll)
            items.a(g0.d_2(g0.e_2.d, label, android.R.attr.actionModeSelectAllDrawable, selectAllCallback))
        }

        val autofill = w0_2.Autofill
        // Autofill takes the opposite b_3 test to cut and copy: it appears only when n0_2.c is
        // true and j() holds. Its key, label resource and icon come from w0_2.Autofill instead of
        // android.R.
        val canAutofill = manager.j() && n0_2.c(manager.n().b_3)
        val autofillAction = c1_2(manager, 2)
        val autofillResources = context.resources
        val autofillCallback = c.e_2(22, autofillAction, null)
        if (canAutofill) {
            val itemKey = autofill.d
            val label = autofillResources.getString(autofill.e)
            val icon = autofill.f
            items.a(g0.d_2(itemKey, label, icon, autofillCallback))
        }
        items.a(separator)
        return Unit
    }

    /**
     * For a key present in the captured set, appends the matching entries from scopes.b into the
     * list held by the captured ObjectRef. Returns Unit and leaves the ref untouched when nothing
     * matches.
     */
    private fun collectItems(key: Any?): Any {
        val keys = first as Set<*>
        val scopes = second as v0_2
        val result = third as Ref.ObjectRef<Any?>
        if (keys.contains(key)) {
            // The looked-up entry is either a single r_2 or an m0_2 whose field a is an array of
            // 8-byte metadata words and field b the parallel element array; each shape has its own
            // branch.
            val entry = scopes.b.g(key)
            if (entry != null) {
                if (entry is m0_2<*>) {
                    val elements = entry.b
                    val metadata = entry.a
                    // The scan visits groups 0 through size - 2; an array of fewer than two words
                    // gives a negative lastIndex and nothing is scanned.
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var group = 0
                        while (true) {
                            var word = metadata[group]
                            // Skip groups whose slots are all empty or deleted
                            if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // Eight slots per group except the last: with lastIndex 3, group 1
                                // gives (1 - 3).inv() = 1, ushr 31 gives 0, so 8 slots; group 3
                                // gives (0).inv() = -1, ushr 31 gives 1, so 7 slots.
                                val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    // A metadata byte below 128 (high bit clear) is read as an
                                    // occupied slot; other bytes are passed over.
                                    if ((word and 0xffL) < 128L) {
                                        // Element index is group * 8 + slot, so slot 3 of group 2
                                        // reads elements[19].
                                        val item = elements[(group shl 3) + slot] as r_2
                                        // The list is created lazily, so the ref stays null unless
                                        // at least one item is found, and items from several calls
                                        // accumulate in the same list.
                                        if (result.element == null) {
                                            result.element = ArrayList<Any?>()
                                        }
                                        (result.element as MutableList<Any?>).add(item)
                                    }
                                    // Shifting right by 8 brings the next slot's byte into the low
                                    // bits tested above.
                                    word = word shr 8
                                }
                                // Only the final group has fewer than 8 slots, so reaching it ends
                                // the scan.
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == lastIndex) {
                                break
                            }
                            group++
                        }
                    }
                } else {
                    // A non-container entry is treated as one r_2 and appended the same way.
                    val item = entry as r_2
                    if (result.element == null) {
                        result.element = ArrayList<Any?>()
                    }
                    (result.element as MutableList<Any?>).add(item)
                }
            }
        }
        return Unit
    }

    /**
     * One frame of an animated scroll: the change since the previous animated value goes to
     * scrollScope.a, and both refs are refreshed for the next frame.
     */
    private fun updateScrollState(argument: Any?): Any {
        val previousValue = first as Ref.FloatRef
        val scrollScope = second as o2_2
        val velocity = third as Ref.FloatRef
        val animation = argument as n.i_2<*, *>
        // delta is the step since the last frame, e.g. previous 10 and current 25 give 15.
        val delta = (animation.e.value as Number).toFloat() - previousValue.element
        val consumed = scrollScope.a(delta)
        previousValue.element = (animation.e.value as Number).toFloat()
        // Velocity comes from applying the animation's a.b converter to its f field; the result is
        // stored for whoever reads the ref afterwards.
        velocity.element = (animation.a.b.invoke(animation.f) as Number).toFloat()
        // If scrollScope.a consumed 14 of a 15 delta, the gap of 1 exceeds 0.5 and animation.a()
        // is called; gaps of 0.5 or less are tolerated.
        if (Math.abs(delta - consumed) > 0.5f) {
            animation.a()
        }
        return Unit
    }

    /**
     * One frame of a time-driven animation: converts the gap between frame timestamps into
     * seconds, advances t0_2 by it and reports t0_2.c to onFrame.
     */
    private fun applyFlingDelta(argument: Any?): Any {
        val previousTime = first as Ref.LongRef
        val animation = second as t0_2
        val onFrame = third as (Any?) -> Any?
        val frameTime = argument as Long
        val previous = previousTime.element
        val keepAnimating: Boolean
        // -1 marks that no frame has been seen; the first frame only records its time, returns
        // false and skips onFrame.
        if (previous == -1L) {
            previousTime.element = frameTime
            keepAnimating = false
        } else {
            previousTime.element = frameTime
            // Frame times are nanoseconds, so a 16_000_000 gap passes 0.016 seconds to
            // animation.b, whose result is returned.
            keepAnimating = animation.b((frameTime - previous) / 1E09f)
            onFrame.invoke(animation.c.toFloat())
        }
        return keepAnimating
    }

    /**
     * Calls c(scope) on every x.n_2 in listeners and then in others, with scope.d set to true only
     * while those calls run.
     */
    private fun notifyValueChanged(argument: Any?): Any {
        val state: m2_2 = first as p0.y0_2<*>
        val listeners = third as ArrayList<*>
        val scope = argument as x0_2
        // The flag is raised before the first listener and lowered after the last, so a listener
        // throwing leaves it set to true.
        scope.d = true
        val listenerCount = listeners.size
        for (index in 0 until listenerCount) {
            (listeners[index] as x.n_2).c(scope)
        }
        val others = second
        val otherCount = (others as Collection<*>).size
        for (index in 0 until otherCount) {
            ((others as List<*>)[index] as x.n_2).c(scope)
        }
        scope.d = false
        // The state's value is read after the loops; the result is not kept.
        state.value
        return Unit
    }

    /**
     * Selects the branch by kind; kinds 0–21 have their own code and every other value falls to
     * the lifecycle-effect branch at the end.
     */
    override fun invoke(argument: Any?): Any? {
        return when (kind) {
            // Registers second as a key in the holder: a key already present in holder.e throws,
            // otherwise it is removed from holder.d, mapped to the registry and a g_2 of kind 0
            // over the same values is returned.
            0 -> {
                val holder = first as h_2
                val registry = third as m_2
                val entries = holder.e
                if (entries.b(second)) {
                    throw IllegalArgumentException("Key $second was used multiple times ")
                }
                holder.d.remove(second)
                entries.m(second, registry)
                g_2(holder, second, registry, 0)
            }
            // Kinds 1 to 4 forward the three captures plus the cast argument to top-level
            // functions and return what they return.
            1 -> selectTab(first as u_2, second as AppState, third as z.b_2, argument as Int)
            2 -> exportToUri(first as Context, second as List<Nothing>, third as String, argument as Uri)
            3 -> appListItems(first as AppState, second as (Any?) -> Any?, third as p0.y0_2<Any?>, argument as p_2)
            4 -> selfCheckItems(first as List<Nothing>, second as u6.b_2, third as List<Nothing>, argument as p_2)
            // Takes a new s_2 value, stores it, mirrors its text into textState and calls
            // onValueChange with the text only when it changed.
            5 -> {
                val onValueChange = first as (Any?) -> Any?
                val valueState = second as p0.y0_2<Any?>
                val textState = third as p0.y0_2<Any?>
                val value = argument as s_2
                valueState.value = value
                // The comparison is taken before textState is overwritten; e.g. a value whose text
                // stays "ab" while only its other fields change produces no callback.
                val unchanged = (textState.value as String?) == value.a.e
                val annotated = value.a
                textState.value = annotated.e
                if (!unchanged) {
                    onValueChange.invoke(annotated.e)
                }
                Unit
            }
            // Draws text for the current layout: first one highlighted range, then an optional
            // clip, then the paragraph itself with the style's brush, shadow, decoration and draw
            // style.
            6 -> {
                val state = first as d0.r0_2
                val selection = (second as s_2).b_3
                val offsetMapping = third as u1_2
                val drawScope = argument as o1.e_2
                // Without a layout result from state.d() nothing is drawn and Unit is returned.
                val layoutResult = state.d()
                if (layoutResult != null) {
                    val canvas = drawScope.V().d()
                    val highlightRange = (state.A.value as n0_2).a
                    val secondaryRange = (state.B.value as n0_2).a
                    val textLayout = layoutResult.a
                    val input = textLayout.a
                    val paragraph = textLayout.b_3
                    val paint = state.y
                    val selectionColor = state.z
                    // Only one range is filled per draw, tried in order: state.A, then state.B,
                    // then the value's own selection; a later one is skipped whenever an earlier
                    // one passes the n0_2.c test.
                    if (!n0_2.c(highlightRange)) {
                        paint.f(selectionColor)
                        val start = n0_2.f(highlightRange)
                        offsetMapping.a(start)
                        val end = n0_2.e(highlightRange)
                        offsetMapping.a(end)
                        // A range whose start equals its end paints nothing.
                        if (start != end) {
                            canvas.c(textLayout.h(start, end), paint)
                        }
                    } else if (!n0_2.c(secondaryRange)) {
                        val textColorValue = input.b_3.a()
                        var textColor: m1.t_2? = m1.t_2(textColorValue)
                        // A raw color value of 16 is treated as no text color, so the fill falls
                        // back to m1.t_2.b_3.
                        if (textColorValue == 16L) {
                            textColor = null
                        }
                        val baseColor = if (textColor != null) {
                            textColor.a
                        } else {
                            m1.t_2.b_3
                        }
                        // The secondary range is filled with a color derived from the text color
                        // through m1.t_2, with the m1.t_2.d value of that color scaled by 0.2.
                        paint.f(m1.t_2.b(m1.t_2.d(baseColor) * 0.2f, baseColor))
                        val start = n0_2.f(secondaryRange)
                        offsetMapping.a(start)
                        val end = n0_2.e(secondaryRange)
                        offsetMapping.a(end)
                        if (start != end) {
                            canvas.c(textLayout.h(start, end), paint)
                        }
                    } else if (!n0_2.c(selection)) {
                        paint.f(selectionColor)
                        val start = n0_2.f(selection)
                        offsetMapping.a(start)
                        val end = n0_2.e(selection)
                        offsetMapping.a(end)
                        if (start != end) {
                            canvas.c(textLayout.h(start, end), paint)
                        }
                    }
                    val size = textLayout.c
                    // Clipping applies when the packed size's high half is below paragraph.d,
                    // paragraph.c is set or the low half is below paragraph.e, and never when
                    // input.f is 3.
                    val clip = ((size shr 32).toInt() < paragraph.d || paragraph.c ||
                        (size and 0xffffffffL).toInt() < paragraph.e) && input.f != 3
                    if (clip) {
                        // Each half of the packed size is converted to a float and its bits
                        // repacked in the same halves, e.g. high 200 and low 50 become 200f and
                        // 50f, giving bounds from offset 0 to that size.
                        val widthBits = (size shr 32).toInt().toFloat().toRawBits().toLong()
                        val bounds = a.a_2.f(
                            0L,
                            ((size and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or
                                (widthBits shl 32),
                        )
                        // This n() is matched by the k() in the finally block, which runs only
                        // when clip is true, so both sides must keep testing the same flag.
                        canvas.n()
                        m1.r_2.l(canvas, bounds)
                    }
                    val style = input.b_3.a
                    val decorationOrNull = style.m
                    val brush = style.a
                    val decoration = decorationOrNull ?: c3.l_2.b_3
                    val shadowOrNull = style.n
                    val shadow = shadowOrNull ?: m1.r0_2.d
                    val drawStyleOrNull = style.o
                    val drawStyle = drawStyleOrNull ?: o1.g_2.b
                    // The try/finally ensures the clip's k() runs even if paragraph drawing
                    // throws.
                    try {
                        val brushValue = brush.c()
                        val unspecified = c3.n_2.a
                        // A non-null brush.c() draws the whole paragraph through q_2.i, using
                        // brush.a() as the extra argument unless the brush is the unspecified one,
                        // in which case 1.0 is passed.
                        if (brushValue != null) {
                            q_2.i(
                                paragraph,
                                canvas,
                                brushValue,
                                if (brush !== unspecified) brush.a() else 1.0f,
                                shadow,
                                decoration,
                                drawStyle,
                            )
                        } else {
                            val color = if (brush !== unspecified) {
                                brush.b()
                            } else {
                                m1.t_2.b_3
                            }
                            // Line-by-line drawing is wrapped in its own n()/k() pair because each
                            // line moves the canvas down by that line's f value, and k() undoes
                            // the accumulated offset.
                            canvas.n()
                            val lines = paragraph.h
                            val lineCount = lines.size
                            for (index in 0 until lineCount) {
                                val line = lines[index] as r2.s_2
                                line.a.e(canvas, color, shadow, decoration, drawStyle)
                                canvas.i(0.0f, line.a.f)
                            }
                            canvas.k()
                        }
                    } finally {
                        if (clip) {
                            canvas.k()
                        }
                    }
                }
                Unit
            }
            // Applies a batch of commands to the history, pushes the new value to the session held
            // in the ref when there is one, then hands it to onValueChange.
            7 -> {
                val history = first as a2.k_2
                val onValueChange = second as (Any?) -> Any?
                val sessionRef = third as Ref.ObjectRef<Any?>
                val commands = argument as List<*>
                val session = sessionRef.element as w_2?
                val newValue = history.n(commands)
                session?.a(null, newValue)
                onValueChange.invoke(newValue)
                Unit
            }
            // Runs one editing command (selected by the enum's ordinal) against the selection o0_2
            // and the input d0.c1_2; the captured BooleanRef is written only by ordinals 44 and
            // 45.
            8 -> {
                val command = first as d0.m0_2
                val input = second as d0.c1_2
                val consumed = third as Ref.BooleanRef
                val selection = argument as o0_2
                // Ordinals 27 to 42 repeat earlier moves and add selection.p(): 27 and 28 call i()
                // and m(), 29 to 32 match 10, 11, 13 and 14, 33 and 34 match 15 and 16, 35 matches
                // 3, 36 matches 2, 37 to 40 match 4 to 7, and 41 and 42 match 8 and 9.
                when (command.ordinal) {
                    // With non-empty text, n0_2.c of selection.f picks i(); otherwise the range
                    // collapses to its n0_2.f end when f() is true, or its n0_2.e end when false.
                    0 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            if (n0_2.c(selection.f)) {
                                selection.i()
                            } else if (selection.f()) {
                                val start = n0_2.f(selection.f)
                                selection.q(start, start)
                            } else {
                                val end = n0_2.e(selection.f)
                                selection.q(end, end)
                            }
                        }
                    }
                    // Mirror of ordinal 0: m() when the n0_2.c test holds, otherwise the opposite
                    // end of the range is chosen for each value of f().
                    1 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            if (n0_2.c(selection.f)) {
                                selection.m()
                            } else if (selection.f()) {
                                val end = n0_2.e(selection.f)
                                selection.q(end, end)
                            } else {
                                val start = n0_2.f(selection.f)
                                selection.q(start, start)
                            }
                        }
                    }
                    // Ordinals 2 and 3 differ only in which of d() and e() is used for each value
                    // of f(); a null offset leaves the selection unchanged, and the cache is
                    // cleared before any move.
                    2 -> {
                        val cache = selection.e
                        cache.a = null
                        val text = selection.g
                        val currentText = text.e
                        val checkedText = text.e
                        if (currentText.length > 0) {
                            if (selection.f()) {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            }
                        }
                    }
                    3 -> {
                        val cache = selection.e
                        cache.a = null
                        val text = selection.g
                        val currentText = text.e
                        val checkedText = text.e
                        if (currentText.length > 0) {
                            if (selection.f()) {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            }
                        }
                    }
                    // Ordinals 4 to 7 call j(), l(), o() and n() directly, without clearing the
                    // cache or checking for empty text.
                    4 -> selection.j()
                    5 -> selection.l()
                    6 -> selection.o()
                    7 -> selection.n()
                    // Ordinals 8 and 9 choose between o() and n() by f(), with 9 taking the
                    // opposite choice to 8.
                    8 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            if (selection.f()) {
                                selection.o()
                            } else {
                                selection.n()
                            }
                        }
                    }
                    9 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            if (selection.f()) {
                                selection.n()
                            } else {
                                selection.o()
                            }
                        }
                    }
                    // Ordinals 10 and 11 step through layout c with -1 and +1 via g(); ordinals 13
                    // and 14 below do the same through layout i with h(). A null layout leaves the
                    // selection as it is.
                    10 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val offset = selection.g(layout, -1)
                                selection.q(offset, offset)
                            }
                        }
                    }
                    11 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val offset = selection.g(layout, 1)
                                selection.q(offset, offset)
                            }
                        }
                    }
                    // Ordinals 12 and 48 do nothing.
                    12, 48 -> {}
                    13 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val offset = selection.h(layout, -1)
                                selection.q(offset, offset)
                            }
                        }
                    }
                    14 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val offset = selection.h(layout, 1)
                                selection.q(offset, offset)
                            }
                        }
                    }
                    // Ordinals 15 and 16 collapse the selection to offset 0 or to the text length;
                    // empty text leaves it as is.
                    15 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            selection.q(0, 0)
                        }
                    }
                    16 -> {
                        selection.e.a = null
                        val text = selection.g
                        if (text.e.length > 0) {
                            val length = text.e.length
                            selection.q(length, length)
                        }
                    }
                    // Ordinals 17 to 19 act on input.b directly and ignore the selection.
                    17 -> input.b.d(false)
                    18 -> input.b.p()
                    19 -> input.b.f()
                    // Ordinals 20 to 25 ask the selection for commands built from a2.g_2 codes 13
                    // to 18 and pass them to input.a only when some are returned.
                    20 -> {
                        val commands = selection.a(a2.g_2(13))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    21 -> {
                        val commands = selection.a(a2.g_2(14))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    22 -> {
                        val commands = selection.a(a2.g_2(15))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    23 -> {
                        val commands = selection.a(a2.g_2(16))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    24 -> {
                        val commands = selection.a(a2.g_2(17))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    25 -> {
                        val commands = selection.a(a2.g_2(18))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    // Selects the range from 0 to the text length when the text is non-empty.
                    26 -> {
                        selection.e.a = null
                        val text = selection.g
                        if (text.e.length > 0) {
                            selection.q(0, text.e.length)
                        }
                    }
                    27 -> {
                        selection.i()
                        selection.p()
                    }
                    28 -> {
                        selection.m()
                        selection.p()
                    }
                    29 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val offset = selection.g(layout, -1)
                                selection.q(offset, offset)
                            }
                        }
                        selection.p()
                    }
                    30 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val offset = selection.g(layout, 1)
                                selection.q(offset, offset)
                            }
                        }
                        selection.p()
                    }
                    31 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val offset = selection.h(layout, -1)
                                selection.q(offset, offset)
                            }
                        }
                        selection.p()
                    }
                    32 -> {
                        if (selection.g.e.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val offset = selection.h(layout, 1)
                                selection.q(offset, offset)
                            }
                        }
                        selection.p()
                    }
                    33 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            selection.q(0, 0)
                        }
                        selection.p()
                    }
                    34 -> {
                        selection.e.a = null
                        val text = selection.g
                        if (text.e.length > 0) {
                            val length = text.e.length
                            selection.q(length, length)
                        }
                        selection.p()
                    }
                    35 -> {
                        val cache = selection.e
                        cache.a = null
                        val text = selection.g
                        val currentText = text.e
                        val checkedText = text.e
                        if (currentText.length > 0) {
                            if (selection.f()) {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            }
                        }
                        selection.p()
                    }
                    36 -> {
                        val cache = selection.e
                        cache.a = null
                        val text = selection.g
                        val currentText = text.e
                        val checkedText = text.e
                        if (currentText.length > 0) {
                            if (selection.f()) {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            } else {
                                cache.a = null
                                if (checkedText.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        selection.q(index, index)
                                    }
                                }
                            }
                        }
                        selection.p()
                    }
                    37 -> {
                        selection.j()
                        selection.p()
                    }
                    38 -> {
                        selection.l()
                        selection.p()
                    }
                    39 -> {
                        selection.o()
                        selection.p()
                    }
                    40 -> {
                        selection.n()
                        selection.p()
                    }
                    41 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            if (selection.f()) {
                                selection.o()
                            } else {
                                selection.n()
                            }
                        }
                        selection.p()
                    }
                    42 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            if (selection.f()) {
                                selection.n()
                            } else {
                                selection.o()
                            }
                        }
                        selection.p()
                    }
                    // Collapses onto the low 32 bits of selection.f; e.g. (3 shl 32) or 7 yields
                    // offset 7 and q(7, 7).
                    43 -> {
                        selection.e.a = null
                        if (selection.g.e.length > 0) {
                            val range = selection.f
                            val end = (range and 0xffffffffL).toInt()
                            selection.q(end, end)
                        }
                    }
                    // If input.e is false a newline is inserted as a command; otherwise the IME
                    // action is offered to imeState.e.r.u and its result becomes the consumed
                    // flag.
                    44 -> {
                        if (!input.e) {
                            input.a(s.b_2.D(w2.a_2("\n", 1)))
                        } else {
                            val imeState = input.a.x
                            val imeAction = input.l
                            consumed.element = imeState.e.r.u(imeAction)
                        }
                    }
                    // A tab is inserted when input.e is false; otherwise the key is reported as
                    // not consumed.
                    45 -> {
                        if (!input.e) {
                            input.a(s.b_2.D(w2.a_2("\t", 1)))
                        } else {
                            consumed.element = false
                        }
                    }
                    // Undo: the current value is first recorded through input.h.a, then the top of
                    // undo stack a moves onto redo stack b and the value before it is sent to
                    // input.k. Nothing moves unless the top has a predecessor in its e link.
                    46 -> {
                        val manager = input.h
                        manager?.a(s_2.a(selection.h, selection.g, selection.f, 4))
                        val undoManager = input.h
                        if (undoManager != null) {
                            val undoTop = undoManager.a
                            val previous = undoTop?.e as a2.k_2?
                            val restored: s_2?
                            if (undoTop != null && previous != null) {
                                undoManager.a = previous
                                // c tracks the stored text length: with c at 10, undoing an entry
                                // whose text is 3 long leaves 7.
                                undoManager.c -= (undoTop.f as s_2).a.e.length
                                val undone = undoTop.f as s_2
                                val redoTop = undoManager.b
                                // The redo stack is a chain of a2.k_2 nodes of kind 3 whose e
                                // field points at the node below and whose f holds the value.
                                undoManager.b = a2.k_2(3, redoTop, undone)
                                restored = previous.f as s_2
                            } else {
                                restored = null
                            }
                            if (restored != null) {
                                input.k.invoke(restored)
                            }
                        }
                    }
                    // Redo reverses ordinal 46: the top of b is popped, pushed onto a, its value
                    // sent to input.k and its text length added back to c. An empty redo stack
                    // does nothing.
                    47 -> {
                        val undoManager = input.h
                        if (undoManager != null) {
                            val redoTop = undoManager.b
                            val restored: s_2?
                            if (redoTop != null) {
                                undoManager.b = redoTop.e as a2.k_2?
                                val redone = redoTop.f as s_2
                                val undoTop = undoManager.a
                                undoManager.a = a2.k_2(3, undoTop, redone)
                                val size = undoManager.c
                                undoManager.c = redone.a.e.length + size
                                restored = redoTop.f as s_2
                            } else {
                                restored = null
                            }
                            if (restored != null) {
                                input.k.invoke(restored)
                            }
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            // Binds the handler to the state once; a state that already has a handler in e throws,
            // otherwise the handler is stored, registered with the dispatcher and a c.h_2 of kind
            // 1 is returned.
            9 -> {
                val state = first as e4.e_2
                val handler = second as e4.a_2
                val dispatcher = third as d4.c_2
                if (state.e != null) {
                    throw IllegalArgumentException(
                        "NavigationEventState '$state' is already registered with a NavigationEventHandler '$handler'.",
                    )
                }
                state.e = handler
                d4.c_2.a(dispatcher, handler)
                c.h_2(1, handler, state)
            }
            // Runs block against node with delegate installed in node.e and the node's draw
            // context borrowed from drawScope. Both are put back afterwards, even if block throws.
            10 -> {
                val node = first as f0_2
                val delegate = second as g2.j_2
                val block = third as (Any?) -> Any?
                val drawScope = argument as o1.e_2
                val previousDelegate = node.e
                node.e = delegate
                try {
                    val density = drawScope.V().f()
                    val layoutDirection = drawScope.V().k()
                    val canvas = drawScope.V().d()
                    val size = drawScope.V().o()
                    val graphicsLayer = drawScope.V().b as p1.b_2?
                    val previousDensity = node.V().f()
                    val previousLayoutDirection = node.V().k()
                    val previousCanvas = node.V().d()
                    val previousSize = node.V().o()
                    val previousGraphicsLayer = node.V().b as p1.b_2?
                    val drawContext = node.V()
                    drawContext.x(density)
                    drawContext.y(layoutDirection)
                    drawContext.w(canvas)
                    drawContext.z(size)
                    drawContext.b = graphicsLayer
                    // The canvas save here is paired with the k() in the inner finally, so the
                    // canvas is restored before the context fields are reset.
                    canvas.n()
                    try {
                        block.invoke(node)
                    } finally {
                        canvas.k()
                        val restoredContext = node.V()
                        restoredContext.x(previousDensity)
                        restoredContext.y(previousLayoutDirection)
                        restoredContext.w(previousCanvas)
                        restoredContext.z(previousSize)
                        restoredContext.b = previousGraphicsLayer
                    }
                } finally {
                    // The outer finally restores node.e after the context is already restored,
                    // giving strict reverse order of setup.
                    node.e = previousDelegate
                }
                Unit
            }
            // Same frame step as updateScrollState, but consumption is measured as the change in
            // scrollState.d.g() around the call to scrollState.b.
            11 -> {
                val previousValue = first as Ref.FloatRef
                val scrollState = second as m3_2
                val velocity = third as Ref.FloatRef
                val animation = argument as n.i_2<*, *>
                val valueState = animation.e
                val delta = (valueState.value as Number).toFloat() - previousValue.element
                val before = scrollState.d.g()
                scrollState.b(before + delta)
                // E.g. position 100 and delta 30: if the state settles at 120, consumed is 20, the
                // gap of 10 exceeds 0.5 and animation.a() is called.
                val consumed = scrollState.d.g() - before
                previousValue.element = (valueState.value as Number).toFloat()
                velocity.element = (animation.a.b.invoke(animation.f) as Number).toFloat()
                if (Math.abs(delta - consumed) > 0.5f) {
                    animation.a()
                }
                Unit
            }
            // Turns menu components into scope entries: g0.d_2 as labelled items, g0.h_2 as
            // entries for a classification or one of its RemoteActions, and g0.f_2 as a q.b_2.b
            // divider. Components of other types are skipped.
            12 -> {
                val menuData = first as g0.c_2
                val context = second as Context?
                val menuState = third as g0.g_2
                val scope = argument as q.d_2
                val components = menuData.a
                val count = (components as Collection<*>).size
                for (index in 0 until count) {
                    val component = (components as List<*>)[index] as g0.b_2
                    if (component is g0.d_2) {
                        val label = a6.u_2(11, component)
                        // An icon field c of 0 gives an item without an icon.
                        val icon = if (component.c == 0) {
                            null
                        } else {
                            val iconContent = i0.n_2(2, component)
                            z0.e_2(-1930700965, true, iconContent)
                        }
                        q.d_2.b(scope, label, icon, a2.e_2(15, component, menuState), 6)
                    } else if (component is g0.h_2) {
                        // g0.h_2 components are added only on API level 28 or later and only with
                        // a non-null Context; otherwise they are dropped silently.
                        if (Build.VERSION.SDK_INT >= 28) {
                            if (context != null) {
                                val actionIndex = component.c
                                val classification = component.b
                                val drawable = component.d
                                // A negative action index means the entry is built from the
                                // classification itself; otherwise the indexed RemoteAction
                                // supplies the label and click behavior.
                                if (actionIndex < 0) {
                                    val label = a6.u_2(12, classification)
                                    val icon = if (drawable != null) {
                                        val iconContent = i0.n_2(0, drawable)
                                        z0.e_2(-1123224187, true, iconContent)
                                    } else {
                                        null
                                    }
                                    q.d_2.b(scope, label, icon, a2.e_2(16, context, classification), 6)
                                } else {
                                    val action = classification.actions[actionIndex] as RemoteAction
                                    val label = a6.u_2(13, action)
                                    val icon = if (drawable != null) {
                                        val iconContent = i0.n_2(1, drawable)
                                        z0.e_2(1106162332, true, iconContent)
                                    } else {
                                        null
                                    }
                                    q.d_2.b(scope, label, icon, a0.b_2(26, action), 6)
                                }
                            }
                        }
                    } else if (component is g0.f_2) {
                        // Dividers are added to scope.a directly rather than through q.d_2.b.
                        scope.a.add(q.b_2.b)
                    }
                }
                Unit
            }
            // Focus-search visitor: the starting node itself yields false, reaching focusOwner.c
            // throws, and any other candidate is decided by onFound.
            13 -> {
                val origin = first as v_2
                val focusOwner = second as k1.m_2
                val onFound = third as (Any?) -> Any?
                val candidate = argument as v_2
                var found = false
                if (candidate != origin) {
                    if (candidate == focusOwner.c) {
                        throw IllegalStateException("Focus search landed at the root.")
                    }
                    found = onFound.invoke(candidate) as Boolean
                }
                found
            }
            // Registers a rotation listener tied to the lifecycle and returns a disposable;
            // without a sensor service or a suitable sensor it returns NoOpDisposable(0) and
            // registers nothing.
            14 -> {
                val context = first as Context
                val lifecycleOwner = second as androidx.lifecycle.u_2
                val tiltState = third as p0.y0_2<Any?>
                val systemService = context.getSystemService("sensor")
                val manager = if (systemService is SensorManager) {
                    systemService
                } else {
                    null
                }
                var sensor: Sensor? = null
                if (manager != null) {
                    // Prefer the game rotation vector (15), fall back to the rotation vector (11)
                    val defaultSensor = manager.getDefaultSensor(15)
                    sensor = defaultSensor ?: manager.getDefaultSensor(11)
                }
                val result: Any
                if (manager != null && sensor != null) {
                    val rotationMatrix = FloatArray(9)
                    val orientation = FloatArray(3)
                    val basePitch = Ref.FloatRef()
                    val baseRoll = Ref.FloatRef()
                    val smoothedPitch = Ref.FloatRef()
                    val smoothedRoll = Ref.FloatRef()
                    // These refs are shared: the listener, the observer and the disposable all
                    // take calibrated, and the observer and disposable also share registered, so
                    // all three see the same flags.
                    val calibrated = Ref.BooleanRef()
                    val registered = Ref.BooleanRef()
                    val listener = RotationListener(
                        rotationMatrix,
                        orientation,
                        calibrated,
                        basePitch,
                        baseRoll,
                        smoothedPitch,
                        smoothedRoll,
                        tiltState,
                    )
                    val observer = SensorLifecycleObserver(registered, manager, listener, sensor, calibrated)
                    val lifecycle = lifecycleOwner.lifecycle
                    // The observer is added before the disposable is created, so disposing is what
                    // detaches it from this same lifecycle.
                    lifecycle.a(observer)
                    result = SensorDisposable(lifecycle, observer, registered, manager, listener, calibrated)
                } else {
                    result = NoOpDisposable(0)
                }
                result
            }
            // Drag handler for a selection: when the y0_2 manager passes k(), has non-empty text
            // and a text state with a layout, the selection is updated to change.c with the
            // captured adjustment.
            15 -> {
                val selectionManager = first as o0.m0_2
                val adjustment = second as y_2
                val consumed = third as Ref.BooleanRef
                val change = argument as a0_2
                val position = change.c
                val manager = selectionManager.d as y0_2
                var handled = false
                if (manager.k() && manager.n().a.e.length != 0) {
                    val textState = manager.d
                    if (textState != null && textState.d() != null) {
                        selectionManager.c(manager.n(), position, false, adjustment)
                        handled = true
                    }
                }
                // Only a handled change gets change.a() and sets consumed; otherwise both are left
                // as they were.
                if (handled) {
                    change.a()
                    consumed.element = true
                }
                Unit
            }
            16 -> addTextActions(argument)
            17 -> collectItems(argument)
            // Applies a scroll amount through the scrollable's logic, flipping its sign when
            // scrollable.f is false, and cancels the job when less than the full amount was taken.
            18 -> {
                val scrollable = first as r.l_2
                val job = second as s0_2
                val scrollScope = third as p2_2
                val amount = argument as Float
                val sign = if (scrollable.f) {
                    1.0f
                } else {
                    -1.0f
                }
                val scaled = sign * amount
                val logic = scrollable.e
                val offset = logic.f(logic.i(scaled))
                val scrollLogic = scrollScope.a
                // The consumed value is mapped back through the same logic and multiplied by sign
                // again, so it is compared in the caller's direction.
                val consumed = logic.h(logic.f(scrollLogic.d(scrollLogic.k, offset, 1))) * sign
                // E.g. amount 40 with 25 consumed cancels the job with a CancellationException
                // carrying both numbers; a fully consumed amount does nothing.
                if (Math.abs(consumed) < Math.abs(amount)) {
                    val cancellation = CancellationException(
                        "Scroll animation cancelled because scroll was not consumed ($consumed < $amount)",
                    )
                    cancellation.initCause(null)
                    job.b(cancellation)
                }
                Unit
            }
            19 -> updateScrollState(argument)
            20 -> applyFlingDelta(argument)
            21 -> notifyValueChanged(argument)
            else -> {
                // Any kind not listed above: adds a z3.a_2 observer over the effect to the owner's
                // lifecycle and returns a g_2 of kind 1 holding owner, observer and the result ref
                // the observer fills.
                val lifecycleOwner = first as androidx.lifecycle.u_2
                val effectScope = second as z3.c_2
                val effect = third as (Any?) -> Any?
                val result = Ref.ObjectRef<Any?>()
                val observer = z3.a_2(effectScope, result, effect)
                lifecycleOwner.lifecycle.a(observer)
                g_2(lifecycleOwner, observer, result, 1)
            }
        }
    }
}
