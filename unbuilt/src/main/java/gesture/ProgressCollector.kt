/*
 * Collects flow values in one of four modes, fixed by mode. Mode 0 animates or snaps an Animatable
 * of Offset to each emitted Offset. Mode 1 turns ProgressEvent updates into a snapped progress and
 * its complement. Mode 2 passes values downstream only when they differ from the last one. Other
 * modes store the first value accepted by a suspend predicate and abort the flow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package gesture

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import app.pointer.PointerAction
import event.GestureEvent
import event.ProgressEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.launch

class ProgressCollector(val mode: Int, val source: Any?, val animatable: Any?) : FlowCollector<Any?> {
    /**
     * The emitter argument is not used; this constructor always selects mode 2.
     */
    constructor(
        emitter: Flow<*>,
        source: Ref.ObjectRef<Any?>,
        animatable: FlowCollector<Any?>
    ) : this(2, source, animatable)

    suspend fun emitState(event: GestureEvent) {
        // Only events with id -1 are applied. Example: a progress of 0.25 snaps the Animatable to
        // 0.25 and sets floatValue to 0.75.
        if (event is ProgressEvent && event.id == -1) {
            val d = event.state.progress
            (source as Animatable<Float, *>).snapTo(d)
            (animatable as MutableFloatState).floatValue = 1.0f - d
        }
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // packedValue holds both coordinates in one Long, and the low 32 bits are read
                // below as y.
                val scrollState = (value as Offset).packedValue
                val animatable = source as Animatable<Offset, *>
                val value2 = animatable.value.packedValue and 0x7fffffff7fffffffL
                // animates when both offsets are set and their y differs, otherwise snaps
                if (value2 != 9205357640488583168L && (scrollState and 0x7fffffff7fffffffL) != 9205357640488583168L && Float.fromBits((animatable.value.packedValue and 0xffffffffL).toInt()) != Float.fromBits((scrollState and 0xffffffffL).toInt())) {
                    (this.animatable as CoroutineScope).launch(block = PointerAction(animatable, scrollState, null) as suspend CoroutineScope.() -> Unit)
                } else {
                    // When no animation is launched, the value jumps straight to the new Offset.
                    animatable.snapTo(Offset(scrollState))
                }
            }

            1 -> emitState(value as GestureEvent)
            2 -> {
                val source = source as Ref.ObjectRef<Any?>
                // The NULL sentinel lets the first value through. After that, a value equal to the
                // previous one is dropped.
                if (source.element === NULL || source.element != value) {
                    source.element = value
                    (animatable as FlowCollector<Any?>).emit(value)
                }
            }

            else -> {
                if ((source as suspend (Any?) -> Any?).invoke(value) as Boolean) {
                    (animatable as Ref.ObjectRef<Any?>).element = value
                    // Throwing stops collection right after the first match, and the matched value
                    // stays in the ObjectRef.
                    throw AbortFlowException(this)
                }
            }
        }
    }
}
