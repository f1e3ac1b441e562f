/*
 * Callback that copies ten separately held values into the matching states of an AnimatedItem in
 * one call.
 */
package app.motion

import functions.Callback
import functions.ContentCallback
import runtime.MutableFlag
import transition.EnterSpec
import transition.ExitSpec

class StateSyncAction(
    val holder: AnimatedItem,
    val valueA: MutableFlag,
    val valueB: MutableFlag,
    val flagA: MutableFlag,
    val flagB: MutableFlag,
    val valueC: MutableFlag,
    val valueD: MutableFlag,
    val valueE: MutableFlag,
    val action: MutableFlag,
    val valueF: MutableFlag
) : Callback {

    override fun invoke(): Any? {
        // Each value is cast to the target state's type, so a value of the wrong type fails with a
        // cast exception.
        holder.scaleSpec.value = valueA.value as EnterSpec?
        holder.offsetSpec.value = valueB.value as ExitSpec?
        holder.animating.value = flagA.value as Boolean
        holder.visibleFlag.value = flagB.value as Boolean
        holder.enterSpec.value = valueC.value as EnterSpec?
        holder.exitSpec.value = valueD.value as ExitSpec?
        holder.hoverState.value = valueE.value as MutableFlag?
        holder.pressState.value = action.value as Callback?
        holder.selectedState.value = valueF.value as ContentCallback
        return Unit
    }
}
