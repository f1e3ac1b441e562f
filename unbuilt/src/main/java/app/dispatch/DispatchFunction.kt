/*
 * Bundles many small callbacks into a single Function1 class: the kind fixed at construction picks
 * one branch of invoke, which casts captured and the argument p to the types that branch expects
 * and acts on them. Branches cover semantics setup, scroll clamping, state-read recording,
 * alignment-line collection, sheet animation, window-inset rulers, input-session cleanup, backdrop
 * and shadow layer setup, and context-menu traversal. Kind 24 builds further DispatchFunction
 * instances to recurse into a subtree, and kind 27 forwards menu data to another instance passed
 * in as captured. Pairing a kind with the wrong captured or argument type fails with
 * ClassCastException at the cast.
 */
package app.dispatch

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import app.anim.AnimationFrame
import app.anim.AnimatorState
import app.autofill.AutofillEvent
import app.backdrop.BackdropConfig
import app.backdrop.BackdropEffects
import app.backdrop.BackdropNode
import app.backdrop.BackdropScope
import app.backdrop.BackdropScopeImpl
import app.canvas.CanvasBridge
import app.canvas.LayerScope
import app.channels.BufferedPort
import app.channels.SendPort
import app.collection.CountTable
import app.collection.IdSet
import app.collection.ItemBuffer
import app.contextmenu.MenuDataHolder
import app.contextmenu.MenuProviderNode
import app.draw.DrawContextScope
import app.effects.BackCallback
import app.effects.CallbackDisposer
import app.effects.EffectFunction
import app.focus.FocusTarget
import app.geometry.SpanMath
import app.gesture.GestureState
import app.input.InputHandler
import app.layer.LayerHandle
import app.lifecycle.LifecycleHost
import app.math.Rounding
import app.measure.AlignmentKey
import app.measure.InsetRulers
import app.measure.InsetsValues
import app.measure.RectRulers
import app.measure.RulerPair
import app.menu.MenuRequest
import app.menuitems.MenuItemsBuilder
import app.navigation.NavigationStateHolder
import app.node.InsetsRulerScope
import app.node.LineAligner
import app.node.LineOwner
import app.node.NodeUtils
import app.node.TraversableNode
import app.node.TraversalResult
import app.platform.DrawCallbackNode
import app.platform.GlobalFlags
import app.platform.InputSession
import app.platform.InsetsModifierNode
import app.platform.PlatformHost
import app.platform.PlatformLocals
import app.platform.SemanticsText
import app.platform.SessionRegistry
import app.ranges.RangeUtils
import app.route.Route
import app.runtime.StateValue
import app.runtime.ValueHolder
import app.selection.CursorHandle
import app.selection.HandleAnchor
import app.selection.HandleInfo
import app.selection.SelectionKeys
import app.semantics.Semantics
import app.semantics.SemanticsItem
import app.semantics.SemanticsReceiver
import app.shadow.ShadowSpec
import app.shape.ShapeSpec
import app.sheet.OffsetState
import app.sheet.ScrollBridge
import app.sheet.SheetState
import app.sheet.StateScrollBridge
import app.snapshot.StateObserver
import app.state.ToggleState
import app.task.CompletionHandle
import app.text.HandleKind
import app.text.ScrollRange
import app.textinput.TextInputSession
import app.theme.Elevation
import app.unit.PackedOffset

/** One function object whose [kind] selects the behaviour applied to [captured]. */
class DispatchFunction(val kind: Int, val captured: Any?) : Function1<Any?, Any?> {

    /**
     * extra is not stored, so an instance built this way behaves exactly like the two-argument
     * form.
     */
    constructor(kind: Int, captured: Any?, extra: Any?) : this(kind, captured)

    /**
     * Branches return different things: Boolean for predicates, Unit for side effects, or an
     * object such as a disposer, a session or a traversal result; any kind outside 0 to 28 falls
     * to else.
     */
    override fun invoke(p: Any?): Any? = when (kind) {
        0 -> {
            val e = captured as SemanticsReceiver
            val a = (p as AutofillEvent).value
            // Returns false when the value is not a toggle or its toggleValue is null, and true
            // after setting On or Off.
            val b = if (a.isToggle) a.toggleValue else null
            if (b != null) { Semantics.setToggleState(e, if (b) ToggleState.On else ToggleState.Off); true } else false
        }
        // The callback is enabled before the disposer that ties it to the lifecycle host is
        // returned.
        1 -> { val e = captured as BackCallback; val it = p as LifecycleHost; e.setEnabled(true); CallbackDisposer(it, e) }
        // With no predicate every value passes.
        2 -> (captured as InputHandler).predicate?.test(p) ?: true
        3 -> { val e = captured as CursorHandle; val it = p as SemanticsReceiver; it.set(SelectionKeys.handleInfo, HandleInfo(HandleKind.Cursor, e.position(), HandleAnchor.Middle, true)); Unit }
        // Consumes only as much of dx as keeps the offset within 0..max and returns the consumed
        // part. Example: offset 90, max 100, dx 20 gives np 110, so dx becomes 10 and the offset
        // ends at 100; offset 5 with dx -20 returns -5.
        4 -> { val e = captured as ScrollRange; var dx = p as Float; val p0 = e.offset; val np = p0.read() + dx
            val m = e.max; when { np > m.read() -> dx = m.read() - p0.read(); np < 0f -> dx = -p0.read() }
            p0.write(p0.read() + dx); dx }
        5 -> { val e = captured as StateObserver
            // The lock keeps reading currentMap, its scope and its count table one step with the
            // record call; currentMap and scope must be non-null here or !! throws.
            synchronized(e.lock) {
                val f = e.currentMap!!; val holder = f.scope!!; val inst = f.token
                // The per-scope CountTable is created on first use and registered under the scope
                // holder, so later reads in the same scope reuse it.
                var d4 = f.counts; if (d4 == null) { d4 = CountTable().also { f.counts = it }; f.scopeCounts.put(holder, d4) }
                f.record(p, inst, holder, d4)
            }
            Unit }
        6 -> { val e = captured as NavigationStateHolder; val n = p as Route; e.current.value = n; Unit }
        7 -> { (captured as CompletionHandle).complete(null); Unit }
        8 -> { val e = captured as LineAligner; val it = p as LineOwner
            // Owners whose placeOrder is Int.MAX_VALUE contribute no lines.
            if (it.placeOrder() != Int.MAX_VALUE) {
                // Dirty alignment lines are refreshed before their values are read.
                if (it.alignmentLines().dirty) it.refresh()
                for ((k, v) in it.alignmentLines().lineValues) e.addLine(k as AlignmentKey, (v as Number).toInt(), it.innerCoordinator())
                // Lines of the child's inner coordinator are added first, then each wrapping
                // coordinator's lines up to, but not including, the aligner owner's inner
                // coordinator; a null wrappedBy before that point throws.
                var cur = it.innerCoordinator().wrappedBy!!
                // Walk outward until the aligner's own coordinator is reached.
                while (cur != (e.owner as LineOwner).innerCoordinator()) {
                    for (k in e.linesOf(cur).keys) e.addLine(k as AlignmentKey, e.positionOf(cur, k), cur)
                    cur = cur.wrappedBy!!
                }
            }
            Unit }
        // Every focus target is collected and the result is always true.
        9 -> { (captured as ItemBuffer).add(p as FocusTarget); true }
        10 -> { val e = captured as SheetState; val it = p as AnimationFrame
            // The animation value t sets progress directly and the offset as (1 - t) * extent, so
            // t = 0.25 with extent 400 gives offset 300; bounds are then recomputed from anchors
            // and base.
            val t = (it.value() as Number).toFloat(); e.progress.write(t)
            val w = e.extent; e.setOffset((1.0f - (it.value() as Number).toFloat()) * w)
            e.setBounds(SpanMath.span(e.anchors.read(), e.base)); Unit }
        11 -> { val e = captured as OffsetState; val it = p as AnimatorState; val t = (it.current.value as Number).toFloat(); e.setOffset(t); Unit }
        12 -> {
            val bridge = captured as ScrollBridge?
            val dp = p as Int
            // A null bridge or null state changes nothing. The new limit is the negated dp, e.g.
            // dp 48 gives -48f; only when it differs and the state was settled is the offset
            // snapped, to the limit if it was negative and otherwise to 0, and settled cleared.
            if (bridge != null) {
                val h = (bridge as StateScrollBridge).state
                if (h != null) {
                    val atTop = h.settled; val v = -dp.toFloat()
                    if (h.limit != v) { val was = atTop.value as Boolean; h.limit = v; if (was) { h.setOffset(if (h.offset.read() < 0f) v else 0f); atTop.value = false } }
                }
            }
            Unit
        }
        13 -> { val e = captured as BrushSpec; (p as BrushTarget).resolve(e.brush) }
        14 -> { val e = captured as InsetsModifierNode; val it = p as InsetsRulerScope
            val l = e.view
            // Rulers are provided only once the insets listener has reached at least one
            // generation.
            if (l.insetsListener.generation.current() > 0) {
                val keys = InsetRulers.keys
                it.used = true; val sev = it.node; val s = sev.coordinates()
                // 0x7FFFFFFF7FFFFFFF marks an origin that has not been measured yet.
                if (PackedOffset.matches(it.origin, 9223372034707292159L)) { it.origin = Rounding.roundToOffset(s.toRootPosition(0L)); it.size = s.packedSize() }
                sev.layoutOwner().insetsTracker.refresh()
                val m01 = s.packedSize()
                val cutoutInsets = l.insetsListener.rulerInsets
                // The packed size holds width in the high 32 bits and height in the low 32 bits,
                // e.g. 0x0000043800000780 gives width 1080 and height 1920.
                val width = (m01 shr 32).toInt()
                val height = (m01 and 0xffffffffL).toInt()
                for (key in InsetRulers.entries) {
                    // Each ruler key must have an entry in rulerInsets or !! throws; current and
                    // maximum rulers are always applied, source and target only while that inset
                    // is animating.
                    val cut = cutoutInsets.find(key)!! as InsetsValues
                    val ins = key as RulerPair
                    InsetRulers.applyRuler(it, ins.current, cut.insets, width, height)
                    if (cut.animating.value as Boolean) {
                        InsetRulers.applyRuler(it, cut.sourceRuler, cut.sourceInsets, width, height)
                        InsetRulers.applyRuler(it, cut.targetRuler, cut.targetInsets, width, height)
                    }
                    InsetRulers.applyRuler(it, ins.maximum, cut.maxInsets, width, height)
                }
                l.insetsListener.cutoutRects.let { wr ->
                    if (wr.isNotEmpty()) {
                        val rulers = l.insetsListener.cutoutRulers
                        val items = wr.content
                        val count = wr.size
                        // Cutout rect i pairs with cutout ruler i, so rulers needs at least as
                        // many entries as cutoutRects.
                        for (i in 0 until count) {
                            val state: ValueHolder = items[i] as StateValue
                            val r = rulers.get(i) as RectRulers
                            val value = state.value as Rect
                            it.provide(r.left(), value.left)
                            it.provide(r.top(), value.top)
                            it.provide(r.right(), value.right)
                            it.provide(r.bottom(), value.bottom)
                        }
                    }
                }
            }
            Unit }
        15 -> (captured as IdSet).contains((p as SemanticsItem).id)
        16 -> SemanticsText.describe(p as SemanticsItem, captured as Resources)
        // The session is created on the first request and cached on the host, so later calls
        // return the same instance.
        17 -> { val e = captured as PlatformHost; e.inputSession ?: InputSession(e.hostView).also { e.inputSession = it } }
        // Because the flag is global, only the first successful compareAndSet across all instances
        // delivers.
        18 -> { val e: SendPort = captured as BufferedPort; if (GlobalFlags.started.compareAndSet(false, true)) e.deliver(Unit); Unit }
        19 -> { val e = captured as DrawCallbackNode; val it = p as DrawContextScope
            // With no onDraw set, nothing is drawn.
            val dc = it.drawContext().canvas(); e.onDraw?.invoke(dc, it.drawContext().layer as LayerHandle); Unit }
        20 -> { val e = captured as SessionRegistry; val it = p as TextInputSession
            // A pending buffer is released and cleared before the session is removed.
            it.pending?.let { b -> it.release(b); it.pending = null }
            val events = e.sessions
            val d9 = events.content; var i = 0; val i_len = events.size
            // Linear search for the session; i ends as -1 when it is not present.
            while (true) { if (i >= i_len) { i = -1; break }; if (d9[i] == it) break; i += 1 }
            if (i >= 0) events.removeAt(i)
            // onEmpty fires whenever the list is empty afterwards, including when the session was
            // absent and the list already empty.
            if (events.size == 0) e.onEmpty.fire()
            Unit }
        21 -> { val e = captured as BackdropNode; (p as LayerScope).let { it.setClip(true); it.setShape(e.style.shape as ShapeSpec); it.setCompositing(1) }; Unit }
        22 -> { val e = captured as BackdropConfig; val it = p as BackdropScope
            val baseBlur = RangeUtils.clamp(16f, 0f, 150f); val vibrancy = RangeUtils.clamp(16f, 0f, 150f)
            (it as BackdropScopeImpl).grain = 0.0045f; BackdropEffects.applyColor(it, e.tint, e.tintStrength)
            val density = (it as BackdropScopeImpl).density
            // Both blur radii are multiplied by the scope's density before being applied.
            BackdropEffects.applyBlur(it, baseBlur * density, vibrancy * density)
            BackdropEffects.applyEffect(it, e); Unit }
        23 -> { val e = captured as Drawable; val it = p as DrawContextScope
            val dc = it.drawContext().canvas()
            // Width and height are float bits in the high and low 32 bits of the packed size; each
            // is truncated to an int, so 100.7 becomes 100.
            e.setBounds(0, 0, Float.fromBits((it.size() shr 32).toInt()).toInt(), Float.fromBits(it.size().toInt()).toInt())
            e.draw(CanvasBridge.nativeCanvas(dc)); Unit }
        24 -> { val e = captured as MenuRequest; val it = p as TransferNode
            // Detached nodes have their whole subtree skipped.
            if (!it.node.isAttached) TraversalResult.SkipSubtreeAndContinueTraversal
            else {
                it.child?.let { subtree ->
                    val next = DispatchFunction(24, e)
                    if (next.invoke(subtree) == TraversalResult.ContinueTraversal) NodeUtils.traverseDescendants(subtree, next)
                }
                // child and target are cleared on every attached node, whether or not it had a
                // child.
                it.child = null; it.target = null; TraversalResult.ContinueTraversal } }
        // The menu local is read from the provider node itself and passed with the builder to
        // onCollect.
        25 -> { val e = captured as MenuProviderNode; val it = p as MenuItemsBuilder; e.onCollect.invoke(it, NodeUtils.readLocal(e, PlatformLocals.menuKey)); Unit }
        26 -> { val a = captured as MenuItemsBuilder; (p as (MenuItemsBuilder) -> Any?).invoke(a); Unit }
        // Forwards the node's data to the captured DispatchFunction; any node that is not a
        // MenuDataHolder throws, otherwise the result is true.
        27 -> { val f = captured as DispatchFunction; val it = p as TraversableNode
            if (it is MenuDataHolder) f.invoke(it.data) else throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
            true }
        28 -> { val e = captured as ShadowSpec; val it = p as LayerScope
            // Elevation is the global level scaled by the layer's density; shape, clip and both
            // tints come from the captured spec.
            val d = Elevation.level
            it.setElevation(it.density() * d); it.setShape(e.shape); it.setClip(e.clip); it.setAmbientTint(e.ambient); it.setSpotTint(e.spot); Unit }
        else -> { val che = captured as GestureState; EffectFunction(5, che) }
    }
}
