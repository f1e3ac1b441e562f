/*
 * Implements one Function1 whose invoke switches on an integer kind fixed at construction, casting
 * the stored target and the incoming value to the types that branch needs. Branches forward edit
 * commands and pointer events, copy layer properties onto a CompletionChannel, track snapshot
 * reads, shut down a recomposer job, apply scroll, drag and pager deltas, and format edit commands
 * and collection elements as strings. A value or target of the wrong type for the chosen kind
 * fails with a ClassCastException, and any kind above 27 falls to the map-entry formatter.
 */
package ui.internal

import android.os.CancellationSignal
import app.motion.MotionNode
import app.pointer.BackCallbackAdapter
import app.ui.lambda2.ScopeLambda
import app.ui.lambda2.SwitchLambda
import app.ui.support.Matcher
import animation.AnimatedValueScope
import animation.NavigationState
import animation.Predicate
import checks.ScrollRules
import collection.ObjectSetHolder
import collection.WatchSet
import coroutines.AppearanceTracker
import drag.DragState
import drag.ScrollStep
import drawing.ContentDrawScope
import drawing.PainterDrawer
import editing.CommitTextCommand
import editing.DeleteAllCommand
import editing.DeleteCommand
import editing.DeleteRangeCommand
import editing.EditCommand
import editing.FinishComposingTextCommand
import editing.MoveCursorCommand
import editing.SetComposingTextCommand
import editing.SetSelectionCommand
import geometry.VelocityMath
import gesture.AutoMode
import gesture.DrawScope
import input.PointerEvent
import input.PointerInput
import inspector.FrameTimer
import graphics.CompletionChannel
import graphics.PlaceableParams2
import layout.LayoutCoordinates
import lazylayout.BackCallbackHolder
import lazylayout.FloatSupplier
import lazylayout.ScrollStateHolder
import node.RecordingScope
import padding.PaddingValues
import pager.NavigationEntry
import popup.Layout
import popup.PopupBounds
import popup.PopupLayout
import resolve.Resolver
import runtime.ComposeNode2
import runtime.JobHolder
import runtime.JobState
import runtime.LayoutScope
import runtime.MeasureScope
import runtime.NavigationStack
import runtime.SnapshotChecks
import runtime.SnapshotFlowSubscription
import scroll.Animator
import scroll.SuspendEntry
import selection.AdjustMode
import selection.SelectionState
import selection.ValueCallback
import text.TextMeasurer
import text.TextRequest
import textfield.ResultBridge
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

/** Runs one of several small callbacks, chosen by [kind], against [target]. */
class DispatchLambda(val kind: Int, val target: Any?) : Function1<Any?, Any?> {

    // The third argument is not kept.
    constructor(kind: Int, target: Any?, extra: Any?) : this(kind, target)

    /**
     * Side-effect branches return Unit. The others return a Boolean, a Float, a String or a new
     * object, so a caller must know which kind it built to read the result.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {

            // Hands the command to the receiver unchanged.
            0 -> {
                val cmd = value as EditCommand
                val target = target as Receiver
                target.receive(cmd)
                        Unit }

            1 -> {
                // Copies scale, alpha, shadow, camera distance, origin, shape, clip, shadow
                // colors, layer mode and extras from the scope. Translation is always forced to
                // zero, rotations are reset and compositing strategy is set to 0, whatever the
                // scope holds.
                val scope = target as PlaceableParams2
                val it = value as CompletionChannel
                it.setScaleX(scope.scaleX)
                it.setScaleY(scope.scaleY)
                it.setAlpha(scope.alpha)
                it.setTranslationX(0.0f)
                it.setTranslationY(0.0f)
                it.setShadowElevation(scope.shadowElevation)
                it.resetRotationX()
                it.resetRotationY()
                it.resetRotationZ()
                it.setCameraDistance(scope.cameraDistance)
                it.setTransformOrigin(scope.transformOrigin)
                it.setShape(scope.shape)
                it.setClip(scope.clip)
                it.clearRenderEffect()
                it.setAmbientShadowColor(scope.ambientShadowColor)
                it.setSpotShadowColor(scope.spotShadowColor)
                it.setCompositingStrategy(0)
                it.setLayerMode(scope.layerMode)
                // Extras are cleared first and only then replaced by the scope's extras.
                it.clearLayerExtras()
                it.setLayerExtras(scope.layerExtras)
                        Unit }

            2 -> {
                val target = target as Function2<Any?, Any?, Any?>
                // The converter turns the velocity vector back into a value so the callback
                // receives the current value and its velocity in the same form.
                val printPair = NavigationState.converter
                val it = value as AnimatedValueScope
                target.invoke(it.valueState.value, printPair.fromVector.invoke(it.velocityVector))
                Unit }

            3 -> {
                val signal = target as CancellationSignal
                // Only a non-null throwable cancels the signal. A null completion leaves it
                // untouched.
                if (value as Throwable? != null) {
                    signal.cancel()
                }
                Unit }

            4 -> {
                val manager = target as ValueCallback
                val change = value as BackCallbackAdapter
                val position = change.position
                val state = manager.state as SelectionState
                var handled = false
                // Selection is updated only with focus, non-empty text and an available current
                // layout. Otherwise the change stays unconsumed.
                if (state.hasFocus() && state.textFieldValue().annotatedString.text.length != 0) {
                    val layoutResult = state.layoutResult
                    if (layoutResult != null && layoutResult.currentLayout() != null) {
                        manager.updateSelection(state.textFieldValue(), position, false, AdjustMode.DEFAULT)
                        handled = true
                    }
                }
                val consumed = handled
                if (consumed) {
                    change.consume()
                }
                        Unit }

            5 -> {
                val layout = target as Layout
                // Writes the layout's bounds into the given popup bounds.
                PopupLayout.assign(value as PopupBounds, layout.bounds)
                        Unit }

            // Appends the supplier's current float to the list and always reports true, whatever
            // add returned.
            6 -> {
                ((value as MutableList<Any?>)).add((target as FloatSupplier).supply() as Float)
                true }

            7 -> {
                val state = target as MeasureScope
                // Keeps only the low 32 bits of the packed size, e.g. (100 shl 32) or 200 gives
                // 200.
                val it = value as LayoutCoordinates
                (state as NavigationStack).setIntValue((it.packedSize() and 0xffffffffL).toInt())
                Unit }

            8 -> {
                val scrollState = target as AutoMode
                val it = value as Float
                val animator = scrollState.intState
                // Adds the carried fractional residual to the new delta before clamping to [0,
                // max]. Example: current 10, delta 2.7, residual 0.4 gives 13.1.
                val expectedCompositionValue = animator.getIntValue() + it + scrollState.residual
                val expectedCompositionValue2 = expectedCompositionValue.coerceIn(0.0f, scrollState.maxState.getIntValue().toFloat())
                // True when clamping changed nothing, in which case the whole incoming delta
                // counts as consumed.
                val flag = expectedCompositionValue == expectedCompositionValue2
                val readyToApply = expectedCompositionValue2 - animator.getIntValue()
                // Only whole units are applied. In the example 3.1 rounds to 3, the value becomes
                // 13 and about 0.1 is kept as the next residual.
                val readyToApply2 = Math.round(readyToApply)
                val expectedCompositionValue3 = animator.getIntValue() + readyToApply2
                animator.setIntValue(expectedCompositionValue3)
                scrollState.residual = readyToApply - readyToApply2.toFloat()
                // When clamped, returns only the amount that fit. Example: current 98, max 100,
                // delta 5 returns 2.0.
                if (flag) it else readyToApply
            }

            // Records the value as read on the node.
            9 -> {
                val target = target as ComposeNode2
                target.recordRead(value)
                Unit }

            10 -> {
                val worker = target as JobHolder
                val originalException = value as Throwable?
                val cause = CancellationException("Recomposer effect job completed")
                // Keeps the original failure as the cause so the shutdown reason carries it.
                cause.initCause(originalException)
                // Holding stateLock makes the runner check and the state transition one step with
                // respect to other holders of that lock.
                synchronized(worker.stateLock) {
                    val oldState: AppearanceTracker? = worker.runnerJob
                    if (oldState != null) {
                        // A running job is moved toward ShuttingDown, cancelled, has its error
                        // state cleared, and gets a completion handler built with the original
                        // exception.
                        worker.stateFlow.compareAndUpdate(null, JobState.ShuttingDown)
                        oldState.cancel(cause)
                        worker.errorState = null
                        oldState.invokeOnCompletion(SwitchLambda(27, worker, originalException))
                    } else {
                        // With no runner job, the cause is stored and the state goes directly to
                        // ShutDown.
                        worker.closeCause = cause
                        worker.stateFlow.compareAndUpdate(null, JobState.ShutDown)
                    }
                }
                Unit }

            11 -> {
                val subscription = target as SnapshotFlowSubscription
                val it = value
                // Throws if no collector is set.
                val expectedCompositionLocal = subscription.collector!!
                if (subscription.collector != expectedCompositionLocal) {
                    SnapshotChecks.reportError("Requested a SingleSubscriptionSnapshotFlowManager to manage multiple subscriptions")
                }
                val oldWorking = subscription.watchSet
                val oldSole = subscription.soleWatchedObject
                // The first watched object is stored alone. A second one promotes both into a
                // WatchSet and clears the single slot, so the slot and the set are not meant to be
                // non-null together.
                if (oldWorking == null) {
                    if (oldSole == null) {
                        subscription.soleWatchedObject = it
                    } else {
                        ObjectSetHolder.empty
                        val newWorking = WatchSet()
                        newWorking.add(oldSole)
                        newWorking.add(it)
                        subscription.watchSet = newWorking
                        subscription.soleWatchedObject = null
                    }
                } else {
                    // Once a set exists, every later object is added to it.
                    if (oldSole != null) {
                        SnapshotChecks.reportError("workingSoleWatchedObject must be null when workingWatchSet is non-null")
                    }
                    oldWorking.add(it)
                }
                Unit }

            12 -> {
                val func = target as ResultBridge
                val target = value as BackCallbackAdapter
                // The back event itself is ignored, and only the bridge's handler runs.
                func.handle()
                        Unit }

            13 -> {
                val instanceId = target as Predicate
                val it = value as DrawScope
                // Only SuspendEntry scopes are tested by the predicate, and every other scope
                // passes as true.
                val dispatchCanvas = if (it is SuspendEntry) instanceId.invoke(it) as Boolean else true
                dispatchCanvas }

            14 -> {
                val animator = target as Animator
                val atom = value as VelocityMath
                // Converts the packed value using the animator's mode and direction and wraps the
                // result again.
                val dispatchNodeId = animator.convert(animator.mode, atom.packedValue, animator.direction)
                VelocityMath(dispatchNodeId)
            }

            15 -> {
                val dispatchId = target as ContentDrawScope
                // Flushes the recording scope; the drawer argument is not used.
                val it = value as PainterDrawer
                (dispatchId as RecordingScope).flush()
                Unit }

            16 -> {
                val input = target as PointerInput
                val it = value as PointerEvent
                // The input dispatch runs first, then the optional listener sees the same event.
                input.dispatch(it)
                val hook = input.listener
                hook?.invoke(it)
                Unit }

            // Returns whatever the resolver produces.
            17 -> {
                val resolver = target as Resolver
                resolver.resolve()
            }

            18 -> {
                val padding = target as PaddingValues
                val it = value as FrameTimer
                // Fills the inspector entry with the name "padding" and one property entry.
                it.name = "padding"
                it.properties.put(padding, "paddingValues")
                Unit }

            19 -> {
                val target = target as TextMeasurer
                val request = value as TextRequest
                // Rebuilds the request with its first field set to null, keeping weight, style,
                // synthesis and cache key, and returns the resolved value.
                target.resolve(TextRequest(null, request.weight, request.style, request.synthesis, request.cacheKey)).value
            }

            20 -> {
                val node = target as MotionNode
                val it = value as CompletionChannel
                // Both axes read the same animation value, so scaling is always uniform.
                it.setScaleX((node.scaleAnimation.currentValue() as Number).toFloat())
                it.setScaleY((node.scaleAnimation.currentValue() as Number).toFloat())
                Unit }

            21 -> {
                val previous = target as EditCommand
                val current = value as EditCommand
                // Reference identity marks the command that is the target. Example: the same
                // CommitTextCommand for "abc" at cursor 1 renders " >
                // CommitTextCommand(text.length=3, newCursorPosition=1)". Other commands get three
                // spaces so the lines align.
                val prefix = if (previous === current) {
                    " > "
                } else {
                    "   "
                }
                // Text commands log only text length, never the text itself.
                val info = when (current) {
                    is CommitTextCommand -> "CommitTextCommand(text.length=${current.annotatedString.text.length}, newCursorPosition=${current.newCursorPosition})"
                    is SetComposingTextCommand -> "SetComposingTextCommand(text.length=${current.annotatedString.text.length}, newCursorPosition=${current.newCursorPosition})"
                    is DeleteCommand -> current.toString()
                    is SetSelectionCommand -> current.toString()
                    is MoveCursorCommand -> current.toString()
                    is DeleteRangeCommand -> current.toString()
                    is FinishComposingTextCommand -> "FinishComposingTextCommand()"
                    is DeleteAllCommand -> "DeleteAllCommand()"
                    else -> "Unknown EditCommand: ${current::class.simpleName ?: "{anonymous EditCommand}"}"
                }
                "$prefix$info"
            }

            22 -> {
                val dragState = target as DragState
                // The delta is negated on entry and negated again on return, so the caller's sign
                // convention is kept.
                val it = -(value as Float)
                var outgoing = 0.0f
                // A negative (internal) delta needs forward scrolling and a positive one backward
                // scrolling. Otherwise nothing is consumed and 0 is returned.
                if ((!(it < 0.0f) || dragState.canScrollForward()) && (!(it > 0.0f) || dragState.canScrollBackward())) {
                    // A drag is expected to start with at most half a pixel pending. A larger
                    // amount is reported but still processed.
                    if (!(Math.abs(dragState.pendingDelta) <= 0.5f)) {
                        ScrollRules.reportError("entered drag with non-zero pending scroll")
                    }
                    dragState.isDragging = true
                    dragState.pendingDelta += it
                    // Sub-half-pixel amounts only accumulate. Larger ones are applied rounded to
                    // whole pixels.
                    if (Math.abs(dragState.pendingDelta) > 0.5f) {
                        val scrollBy = dragState.pendingDelta
                        val scrollByWholePixels = Math.round(scrollBy)
                        // shiftedBy may return null. When an approach step exists, both steps must
                        // shift for the shift to be used.
                        val dispatchPointerEvent = (dragState.measureState.value as ScrollStep).shiftedBy(scrollByWholePixels, !dragState.hasLookahead)
                        var deeper: ScrollStep? = null
                        if (dispatchPointerEvent != null) {
                            val result = dragState.approachStep
                            if (result != null) {
                                val nextNested = result.shiftedBy(scrollByWholePixels, true)
                                if (nextNested != null) {
                                    dragState.approachStep = nextNested
                                    deeper = dispatchPointerEvent
                                }
                            } else {
                                deeper = dispatchPointerEvent
                            }
                        }
                        if (deeper != null) {
                            dragState.applyStep(deeper, dragState.hasLookahead, true)
                            dragState.placementTrigger.value = Unit
                            // The amount reported as scrolled is what the apply step removed from
                            // pendingDelta.
                            dragState.notifyScrolled(scrollBy - dragState.pendingDelta, deeper)
                        } else {
                            // When no shifted step is usable, a full remeasure is forced instead.
                            val scrollingFields = dragState.remeasurement
                            if (scrollingFields != null) {
                                scrollingFields.forceRemeasure()
                            }
                            dragState.notifyScrolled(scrollBy - dragState.pendingDelta, dragState.currentStep())
                        }
                    }
                    var remaining = it
                    // Anything still pending beyond half a pixel counts as unconsumed. Example:
                    // internal delta 3.0 with pending still 3.0 afterwards gives 0 consumed, and
                    // pending is reset to zero.
                    val dispatchToRoot2 = !(Math.abs(dragState.pendingDelta) <= 0.5f)
                    if (dispatchToRoot2) {
                        remaining -= dragState.pendingDelta
                        dragState.pendingDelta = 0.0f
                    }
                    outgoing = remaining
                }
                -outgoing }

            23 -> {
                val holder = target as ScrollStateHolder
                val scope = value as LayoutScope
                // Ignores the scope and returns a new ScopeLambda bound to the holder.
                ScopeLambda(7, holder)
            }

            // Same as kind 23 but with a different ScopeLambda kind.
            24 -> {
                val holder = target as BackCallbackHolder
                val scope = value as LayoutScope
                ScopeLambda(9, holder)
            }

            // A null matcher accepts every value.
            25 -> (target as Matcher?)?.matches(value) ?: true

            26 -> {
                val zoomController = target as NavigationEntry
                val it = value as Float
                val području = zoomController.pagerState
                // Converts an offset into whole pages, and a page size of 0 yields no change.
                // Example: offset 260 with page size 100 gives 2.6, rounded to 3 pages.
                val baseZoom = if (području.pageSize() != 0) it / području.pageSize() else 0.0f
                val rawScale = baseZoom.roundToInt()
                // Adds the pages to the current page and clamps via coercePage before storing the
                // target page.
                val clamped = području.coercePage(području.scrollPosition.currentPageState.getIntValue() + rawScale)
                području.targetPageState.setIntValue(clamped)
                Unit }

            // A collection that contains itself prints a marker instead of recursing into its own
            // toString.
            27 -> if (value === (target as AbstractCollection<*>)) "(this Collection)" else value.toString()

            else -> {
                // Every kind not listed above lands here and formats one map entry as key=value.
                val map = target as AbstractMap<*, *>
                val entry = value as Map.Entry<*, *>
                val builder = StringBuilder()
                val key = entry.key
                // Both key and value get the self-reference marker so a map containing itself does
                // not recurse.
                val builder1 = builder.append(if (key === map) "(this Map)" else key.toString()).append('=')
                val entryValue = entry.value
                builder1.append(if (entryValue !== map) entryValue.toString() else "(this Map)").toString()
            }

        }
    }
}
