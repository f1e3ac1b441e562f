/*
 * Suspend block run in a CoroutineScope. Depending on mode, it either emits a stop interaction for
 * a pending state value, or collects an InteractionSource through an InteractionCollector into a
 * fresh list. The list is never shared between runs.
 */
package state

import androidx.compose.runtime.MutableState
import interaction.InteractionCollector
import interaction.InteractionSource
import kotlinx.coroutines.CoroutineScope

// Mode 0 ends a pending interaction; modes 1 to 4 collect the interactions with a collector of kind 0 to 3.
class StateCollector(val mode: Int, val state: MutableState<Any?>, val block: InteractionSource) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> collectState(state, block)
            // collect suspends for as long as the interactions flow keeps running.
            1 -> block.interactions.collect(InteractionCollector(ArrayList<Any?>(), state, 0))
            2 -> block.interactions.collect(InteractionCollector(ArrayList<Any?>(), state, 1))
            3 -> block.interactions.collect(InteractionCollector(ArrayList<Any?>(), state, 2))
            else -> block.interactions.collect(InteractionCollector(ArrayList<Any?>(), state, 3))
        }
    }

    companion object {
        @JvmStatic
        suspend fun collectState(
            state: MutableState<Any?>,
            block: InteractionSource
        ) {
            // A pending value is ended by emitting ScrollStopInputPointer and clearing state, so a
            // second call emits nothing. A null value does nothing.
            if (state.value as FinishVerifyOffStopCheck? != null) {
                block.emit(ScrollStopInputPointer())
                state.value = null
            }
        }
    }
}
