/*
 * Packs many small deferred actions into one Callback. kind selects a branch of invoke, and target
 * and argument are cast to the types that branch needs. A pair built for another kind therefore
 * fails with a ClassCastException only when invoked. Branches that act for their effect return
 * Unit, and the others return what they compute, such as a SearchResult, an offset or a label.
 * HitPathTracker creates kind 0 as a node's detach listener, the secondary constructor creates
 * kind 21, and any kind above 28 takes the item-entry branch.
 */
package app.pointer

import android.app.PendingIntent
import android.content.Context
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.textclassifier.TextClassification
import anchors.PositionScope
import atomics.AtomicCounter
import channels.ValueChannel
import collections.CollectionUtils
import collections.EmptyContainer
import com.zalnevia.module.apps.AppInfo
import com.zalnevia.module.ui.AppState
import com.zalnevia.module.ui.VpnClientPreset
import com.zalnevia.module.ui.aboutPageAction
import com.zalnevia.module.ui.mainScreenClick
import com.zalnevia.module.ui.toggleAppSelection
import com.zalnevia.module.ui.togglePresetAndConfirm
import continuations.SuspendBlock
import coroutines.CoroutineScopeHolder
import coroutines.Launcher
import drag.DragHandler
import drag.DragInfo
import drawing.ContentRenderer
import editing.SavedStateValue
import errors.NoBranchMatchedException
import functions.Callback
import functions.UnaryCallback
import geometry.OffsetValue
import geometry.RectValue
import gestures.GestureEvent
import gestures.GestureListener
import helpers.ResumeHelper
import holders.RegistryHolder
import input.InputKey
import input.SwipeDispatcher
import intents.IntentLauncher
import items.ItemContent
import items.ItemEntry
import items.ItemScope
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import lookup.LookupHolder
import lookup.SearchResult
import lookup.SlotLocation
import measure.MeasureNode
import nodes.CoordinatorNode
import nodes.DelegatingTreeNode
import nodes.LayoutDrawScope
import nodes.NodeOwner
import nodes.NodeUtils
import nodes.SemanticsSource
import app.ui.components.OverscrollState
import overscroll.PhaseFirst
import overscroll.PhaseFourth
import overscroll.PhaseNone
import overscroll.PhaseSecond
import overscroll.PhaseThird
import platform.AccessibilityBridge
import platform.KeyHandler
import platform.ScrollUpdate
import ranges.Ranges
import render.RenderBlock
import runtime.ChangeRecorder
import runtime.MutableFlag
import runtime.ObservableValue
import runtime.ScopeObserver
import runtime.WrappedValue
import saveable.PendingWork
import saveable.StateEntry
import saveable.StateRegistry
import selection.HandleKind
import semantics.NodeEntry
import semantics.SemanticsConfig
import semantics.SemanticsReceiver
import shapes.LocalReaderNode
import shapes.ShapeHolder
import slots.SlotMath
import structures.ElementSet
import text.ValueKey
import textfield.SelectionHandles
import tooling.RenderEffectFactory
import tree.TreeNode
import units.DensityScope
import units.DpValue
import units.PixelOffset
import units.PixelSize
import vectors.ItemVector

class SwitchTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Callback {

    /**
     * Fixes kind 21, so invoking the task launches the block in the given scope.
     */
    constructor(scope: CoroutineScopeHolder, block: UnaryCallback) : this(21, scope, block as SuspendBlock)

    override fun invoke(): Any? = when (kind) {
        0 -> {
            (target as HitPathTracker).removeNode(argument as TreeNode)
            Unit
        }
        1 -> {
            (target as CallbackHost).callback = argument as Callback
            Unit
        }
        // Kinds 2 to 5 hand the pair to UI helper functions and return whatever those return.
        2 -> toggleAppSelection(target as AppState, argument as AppInfo)
        3 -> togglePresetAndConfirm(target as AppState, argument as VpnClientPreset)
        4 -> mainScreenClick(target as AppState, argument as View)
        5 -> aboutPageAction(target as Callback, argument as MutableFlag<Boolean>)
        6 -> {
            val value = target as SavedStateValue
            val state = argument as MutableFlag<SavedStateValue>
            // State is written only when the selection range or the composition differs. A value
            // that differs elsewhere but matches on both leaves the state untouched.
            if (!ValueKey.sameRange(value.selection, state.value.selection) ||
                value.composition != state.value.composition
            ) {
                state.value = value
            }
            Unit
        }
        7 -> {
            // Searches the slot table for the first group whose object key, or failing that one of
            // its slots, is the argument itself or a WrappedValue around it. It then returns the
            // key path leading to that spot.
            val composition = (target as LookupHolder).composition
            val table = composition.slotTable

            // Find the first group whose key or one of whose slots holds the argument
            val reader = table.openReader()
            var location: SlotLocation? = null
            try {
                var group = 0
                search@ while (group < table.groupsCount) {
                    if (reader.hasObjectKey(group)) {
                        val key = reader.objectKey(group)
                        if (matches(key, argument)) {
                            location = SlotLocation(group, null)
                            break@search
                        }
                    }
                    val groups = reader.groups
                    val start = SlotMath.slotAnchor(groups, group)
                    val next = group + 1
                    // A group's slot count is the next group's value at index next * 5 + 4 minus
                    // this group's anchor, and the last group runs to slotsSize. Example: anchor
                    // 12 and next value 15 give slots 0 to 2.
                    val count = (if (next < reader.groupsSize) groups[next * 5 + 4] else reader.slotsSize) - start
                    for (slot in 0 until count) {
                        val value = reader.slotAt(group, slot)
                        if (matches(value, argument)) {
                            location = SlotLocation(group, slot)
                            break@search
                        }
                    }
                    group = next
                }
            } finally {
                // Closing in finally releases the reader even when a key or slot read throws.
                reader.close()
            }

            // When found, the collected path keys come first and the composition's root keys
            // follow; otherwise the result carries an empty list.
            val ancestorKeys =
                if (location != null) {
                    val pathReader = table.openReader()
                    val keys =
                        try {
                            RenderEffectFactory.collectPath(pathReader, location.group, location.slot)
                        } finally {
                            pathReader.close()
                        }
                    CollectionUtils.concat(keys, composition.rootKeys())
                } else {
                    emptyList()
                }
            SearchResult(ancestorKeys, composition.groups)
        }
        8 -> {
            val owner = target as NodeOwner
            val configRef = argument as Ref.ObjectRef<Any?>
            val chain = owner.chain

            // The walk runs only when the head's aggregate child set has bit 8. It goes from tail
            // to head through parent links and feeds each node carrying bit 8, with its matching
            // delegates, into configRef.
            if ((chain.head.aggregateChildKindSet and 8) != 0) {
                var node: TreeNode? = chain.tail
                while (node != null) {
                    if ((node.kindSet and 8) != 0) {
                        var current: TreeNode? = node
                        var stack: ItemVector<TreeNode>? = null
                        while (current != null) {
                            if (current is SemanticsSource) {
                                // A merging source puts a fresh config into configRef, so
                                // properties applied earlier stay in the previous config object.
                                if (current.shouldMergeDescendants()) {
                                    val config = SemanticsConfig()
                                    configRef.element = config
                                    config.isMerging = true
                                }

                                if (current.shouldClearDescendants()) {
                                    (configRef.element as SemanticsConfig).isClearing = true
                                }

                                current.applyTo(configRef.element as SemanticsReceiver)
                            } else if ((current.kindSet and 8) != 0 && current is DelegatingTreeNode) {
                                // With exactly one matching delegate, that delegate becomes
                                // current and the loop continues without the stack. With two or
                                // more, the pending current and each later match are pushed, and
                                // popNext chooses what comes next. A node with no matching
                                // delegate also falls through to popNext.
                                var matched = 0
                                var delegate = current.firstDelegate
                                while (delegate != null) {
                                    if ((delegate.kindSet and 8) != 0) {
                                        matched++
                                        if (matched == 1) {
                                            current = delegate
                                        } else {
                                            if (stack == null) {
                                                stack = ItemVector(arrayOfNulls<TreeNode>(16))
                                            }
                                            if (current != null) {
                                                stack.add(current)
                                                current = null
                                            }
                                            stack.add(delegate)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                if (matched == 1) {
                                    continue
                                }
                            }
                            current = NodeUtils.popNext(stack)
                        }
                    }
                    node = node.parent
                }
            }
            Unit
        }
        9 -> {
            val state = target as OverscrollState
            val labels = argument as List<*>
            // PhaseFirst shows labels[0] only once progress passes 0.5, and later phases map to
            // labels[1] through labels[3]. A missing index yields "", so PhaseThird with two
            // labels gives "". A non-String element throws on the cast.
            when (state.phase()) {
                PhaseNone -> ""
                PhaseFirst ->
                    if (state.progress() > 0.5) {
                        (if (0 < labels.size) labels[0] else "") as String?
                    } else {
                        ""
                    }
                PhaseSecond -> (if (1 < labels.size) labels[1] else "") as String?
                PhaseThird -> (if (2 < labels.size) labels[2] else "") as String?
                PhaseFourth -> (if (3 < labels.size) labels[3] else "") as String?
                else -> throw NoBranchMatchedException()
            }
        }
        10 -> {
            val density = target as DensityScope
            val state = argument as OverscrollState
            // The distance of the tracker's position from origin is converted to dp through the
            // scope's density.
            val offset = density.toDp(state.tracker.position() - state.origin)
            DpValue(offset)
        }
        // Delegates to the handler's key handling and returns its result.
        11 -> KeyHandler.handleKeyEvent(target as KeyHandler, argument as KeyEvent)
        12 -> {
            val update = target as ScrollUpdate
            val bridge = argument as AccessibilityBridge

            val horizontal = update.horizontalRange
            val vertical = update.verticalRange
            val lastHorizontal = update.lastHorizontalValue
            val lastVertical = update.lastVerticalValue
            // A delta exists only when both the range and its last recorded value are present;
            // otherwise it counts as 0. Example: last 10f and current 25f give deltaX 15f.
            val deltaX =
                if (horizontal != null && lastHorizontal != null) {
                    (horizontal.value.invoke() as Number).toFloat() - lastHorizontal
                } else {
                    0f
                }
            val deltaY =
                if (vertical != null && lastVertical != null) {
                    (vertical.value.invoke() as Number).toFloat() - lastVertical
                } else {
                    0f
                }
            // Only a real move refreshes the screen bounds of the focused and hovered nodes and
            // invalidates the view. An IllegalStateException while reading bounds is swallowed, so
            // it does not stop the remaining steps.
            if (deltaX != 0f || deltaY != 0f) {
                val viewId = bridge.semanticsIdToViewId(update.id)
                val focusedEntry = bridge.currentNodes().get(bridge.focusedViewId) as NodeEntry?
                if (focusedEntry != null) {
                    try {
                        val focusedInfo = bridge.focusedInfo
                        if (focusedInfo != null) {
                            val rect: Rect = bridge.boundsOf(focusedEntry)
                            focusedInfo.info.setBoundsInScreen(rect)
                        }
                    } catch (e: IllegalStateException) {
                    }
                }
                val hoveredEntry = bridge.currentNodes().get(bridge.hoveredViewId) as NodeEntry?
                if (hoveredEntry != null) {
                    try {
                        val hoveredInfo = bridge.hoveredInfo
                        if (hoveredInfo != null) {
                            val rect: Rect = bridge.boundsOf(hoveredEntry)
                            hoveredInfo.info.setBoundsInScreen(rect)
                        }
                    } catch (e: IllegalStateException) {
                    }
                }
                bridge.view.invalidate()
                // Ranges are stored and the subtree change is reported only when the scrolled id
                // maps to a semantics node that has an owner.
                val entry = bridge.currentNodes().get(viewId) as NodeEntry?
                if (entry != null) {
                    val semanticsNode = entry.node
                    if (semanticsNode != null) {
                        val layoutNode = semanticsNode.owner
                        if (layoutNode != null) {
                            if (horizontal != null) bridge.horizontalRanges.set(viewId, horizontal)
                            if (vertical != null) bridge.verticalRanges.set(viewId, vertical)
                            bridge.notifySubtreeChanged(layoutNode)
                        }
                    }
                }
            }

            // The current values become the baseline for the next call. A first call with no last
            // value therefore reports no move but still records one.
            if (horizontal != null) update.lastHorizontalValue = horizontal.value.invoke() as Float?
            if (vertical != null) update.lastVerticalValue = vertical.value.invoke() as Float?
            Unit
        }
        13 -> {
            val ref = target as Ref.ObjectRef<Any?>
            val block = argument as Callback
            // Stores the block's result in the shared reference for the caller to read afterwards.
            ref.element = block.invoke()
            Unit
        }
        14 -> {
            val scope = target as PositionScope
            val block = argument as Callback
            // The dispatcher returned by block is positioned within the scope and rounded to whole
            // pixels.
            val position = scope.positionOf(block.invoke() as SwipeDispatcher)
            val rounded = ResumeHelper.roundToPixels(position)
            PixelOffset(rounded)
        }
        15 -> {
            val listener = target as GestureListener
            val event = argument as GestureEvent
            // Forwards the event to the listener's onEvent; kind 17 does the same for drag info.
            listener.onEvent.invoke(event)
            Unit
        }
        16 -> {
            val context = target as Context
            val classification = argument as TextClassification
            val text = classification.text
            // The request code is the text's hash, or 0 when the classification has no text.
            val requestCode = text?.hashCode() ?: 0
            val launchIntent = classification.intent
            val flags = 201326592
            // The classification's intent is wrapped in an activity PendingIntent and sent
            // straight away.
            IntentLauncher.send(PendingIntent.getActivity(context, requestCode, launchIntent, flags))
            Unit
        }
        17 -> {
            val handler = target as DragHandler
            val info = argument as DragInfo
            handler.onDrag.invoke(info)
            Unit
        }
        18 -> {
            val ref = target as Ref.ObjectRef<Any?>
            val node = argument as MeasureNode
            // Copies the node's current measure result into the reference.
            ref.element = node.currentResult()
            Unit
        }
        19 -> {
            // Prefers the provider's rect. Without a provider, or when it returns null, an active
            // coordinator yields a rect from 0L and its measured size, and an inactive one yields
            // null.
            val provider = target as Callback?
            val coordinator = argument as CoordinatorNode
            (provider?.invoke() as RectValue?)
                ?: coordinator.takeIf { it.isActive() }?.let {
                    ResumeHelper.rectOf(0L, ResumeHelper.toSize(it.measuredSize))
                }
        }
        20 -> {
            val channel = target as ValueChannel
            // Passes the argument to the channel unchanged.
            channel.deliver(argument)
            Unit
        }
        21 -> {
            val scope = target as CoroutineScopeHolder
            val block = argument as SuspendBlock
            // Launches block wrapped in a SuspendRunner; kind 23 does the same with different
            // runner and launch arguments.
            Launcher.launch(scope, null, SuspendRunner(block as UnaryCallback, null), 1)
            Unit
        }
        22 -> {
            val handles = target as SelectionHandles
            val size = ((argument as MutableFlag<*>).value as PixelSize).packed
            val position = handles.dragPosition()

            // Unspecified offset unless the handle can be placed on its line
            var packed = 9205357640488583168L
            // A missing drag position, blank visible text, no active handle, or no editor state,
            // layout or annotated text leaves the unspecified value.
            if (position != null) {
                val offset = position.packed
                val visible = handles.visibleText()
                if (visible != null && visible.text.length != 0) {
                    val handle = handles.activeHandle.value as HandleKind?
                    if (handle != null) {
                        val selection = handles.fieldValue().selection
                        val index =
                            when (handle) {
                                // The selection packs its start in the high 32 bits and its end in
                                // the low 32, and the cursor reads the start. Example: start 5 and
                                // end 9 give 5 for SELECTION_START and 9 for SELECTION_END.
                                HandleKind.CURSOR, HandleKind.SELECTION_START -> selection shr 32
                                HandleKind.SELECTION_END -> selection and 0xffffffffL
                                else -> throw NoBranchMatchedException()
                            }.toInt()
                        val state = handles.editorState
                        if (state != null) {
                            val layout = state.layoutSnapshot()
                            if (layout != null) {
                                val currentState = handles.editorState
                                if (currentState != null) {
                                    val annotated = currentState.delegate.text
                                    if (annotated != null) {
                                        val mapped = handles.offsetMapping.mapOffset(index)
                                        // The mapped offset is clamped into 0 through the text
                                        // length so that lineForOffset gets a valid index.
                                        val clamped = Ranges.clampInt(mapped, 0, annotated.text.length)
                                        // x is the high 32 bits of the local drag position read as
                                        // float bits.
                                        val x = Float.fromBits((layout.toLocal(offset) shr 32).toInt())
                                        val textLayout = layout.layout
                                        val paragraphs = textLayout.paragraphs
                                        val line = paragraphs.lineForOffset(clamped)
                                        val left = textLayout.lineLeft(line)
                                        val right = textLayout.lineRight(line)
                                        // min and max let the clamp work whichever of lineLeft and
                                        // lineRight is larger.
                                        val clampedX = Ranges.clampFloat(x, min(left, right), max(left, right))
                                        // The result is kept when size is zero or x is at most
                                        // half the packed width away from the clamped x. Example:
                                        // width 100 and x 60 past the line's end leave it
                                        // unspecified.
                                        if (PixelSize.areEqual(size, 0L) ||
                                            !(abs(x - clampedX) > (size shr 32).toInt() / 2)
                                        ) {
                                            val top = paragraphs.lineTop(line)
                                            // centerY is the middle of the line; top 20 and bottom
                                            // 40 give 30.
                                            val centerY = (paragraphs.lineBottom(line) - top) / 2 + top
                                            // clampedX goes into the high 32 bits and centerY into
                                            // the low 32, both as raw float bits.
                                            packed = (clampedX.toRawBits().toLong() shl 32) or
                                                (centerY.toRawBits().toLong() and 0xffffffffL)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            OffsetValue(packed)
        }
        23 -> {
            val scope = target as CoroutineScopeHolder
            val block = argument as UnaryCallback
            Launcher.launch(scope, null, SuspendRunner(block, null, 4), 3)
            Unit
        }
        24 -> {
            val holder = target as ShapeHolder
            val scope = argument as LayoutDrawScope
            // Rebuilds the outline from the current draw size, layout direction and scope,
            // overwriting the previous one.
            holder.outline =
                holder.shape.createOutline(
                    scope.drawState.size(),
                    scope.layoutDirection,
                    scope,
                )
            Unit
        }
        25 -> {
            val ref = target as Ref.ObjectRef<Any?>
            val node = argument as LocalReaderNode
            // Reads the node's local for InputKey.DEFAULT into the reference.
            ref.element = NodeUtils.readLocal(node, InputKey.DEFAULT)
            Unit
        }
        26 -> {
            val work = target as PendingWork
            val observer = argument as ScopeObserver
            // Completes the observer only when the counter reads zero; otherwise this call does
            // nothing.
            if ((work.counter as AtomicCounter).get() == 0) {
                observer.complete()
            }
            Unit
        }
        27 -> {
            val set = target as ElementSet
            val recorder = argument as ChangeRecorder
            val elements = set.elements
            val metadata = set.metadata
            val lastIndex = metadata.size - 2
            // Visit every occupied slot; each metadata word describes eight slots
            if (lastIndex >= 0) {
                var i = 0
                while (true) {
                    var slot = metadata[i]
                    if ((slot.inv() shl 7 and slot and -9187201950435737472L) != -9187201950435737472L) {
                        val count = 8 - ((i - lastIndex).inv() ushr 31)
                        for (j in 0 until count) {
                            // A metadata byte below 128 marks an occupied slot, and each such
                            // element is recorded as read. Shifting by 8 brings the next slot's
                            // byte into the low bits.
                            if ((slot and 0xffL) < 128L) {
                                recorder.recordRead(elements[(i shl 3) + j])
                            }
                            slot = slot shr 8
                        }
                        if (count != 8) break
                    }
                    if (i == lastIndex) break
                    i++
                }
            }
            Unit
        }
        28 -> {
            val registry = target as StateRegistry
            val entry = argument as StateEntry
            // Wraps the registry and entry together with the shared empty container.
            RegistryHolder(registry, EmptyContainer.INSTANCE, entry)
        }
        else -> {
            // Any other kind builds an ItemEntry whose renderer pairs the parent scope's render
            // block with the state's current item content.
            val state = target as ObservableValue<*>
            val scope = argument as ItemScope
            val content = state.value as ItemContent
            val renderer = ContentRenderer(scope.parent.content.value as RenderBlock, content)
            ItemEntry(scope, content, renderer)
        }
    }

    /**
     * Matches by identity, either directly or after unwrapping a WrappedValue, so an equal but
     * distinct object is no match.
     */
    private fun matches(value: Any?, expected: Any?): Boolean =
        value === expected || (value as? WrappedValue)?.unwrap() === expected
}
