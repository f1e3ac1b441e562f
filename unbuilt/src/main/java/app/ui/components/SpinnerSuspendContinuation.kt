/*
 * A hand-built continuation that, when resumed, records the incoming result, sets the highest bit
 * of resultFlags and calls owner.settleOffset(0f) again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.components

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SpinnerSuspendContinuation(
    val owner: OverscrollState,
    completion: ContinuationImpl?
  ) : ContinuationImpl(completion) {
    var progress: Float = 0f
    var scope: w5.s0_2? = null
    var ref: kotlin.jvm.internal.t_2? = null
    var label: Int = 0
    var result: Any? = null
    var resultFlags: Int = 0
  @Suppress("UNCHECKED_CAST")
  public override fun invokeSuspend(result: Result<Any?>): Any? {
      this.result = result
      this.resultFlags = this.resultFlags or Int.MIN_VALUE
      // The cast exposes the hidden continuation parameter, so the result may be
      // COROUTINE_SUSPENDED.
      return (owner::settleOffset as (Float, Continuation<Any?>) -> Any?)(0.0f, this)
  }
}
