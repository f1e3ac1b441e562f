package app.motion

import n.e1_2
import n.f1_2
import kotlin.coroutines.coroutineContext

// Modes 0 and 1 animate a ripple's alpha towards the given amount (mode 0 first waits for the node's pending job);
// mode 2 keeps sending frame callbacks to the given target while the scope is active.
internal class RippleFadeCoroutine : suspend (w5.u_2) -> Unit {

    val mode: Int
    val navigationStack: Any
    var value: Any? = null
    var amount: Float = 0f

    constructor(navigationStack: f1_2) {
        mode = 2
        this.navigationStack = navigationStack
    }

    constructor(node: RippleNode, amount: Float, spec: n.r0_2, mode: Int) {
        this.mode = mode
        value = node
        this.amount = amount
        navigationStack = spec
    }

    override suspend fun invoke(scope: w5.u_2) {
        when (mode) {
            0 -> {
                val node = value as RippleNode
                // Waits for the pending job before animating, so this fade starts only after it
                // finishes.
                node.pendingJob?.j()
                node.alphaAnimation.c(amount, navigationStack as n.r0_2)
            }

            1 -> {
                val node = value as RippleNode
                node.alphaAnimation.c(amount, navigationStack as n.r0_2)
            }

            else -> {
                // The duration scale is read once from the scope's context, so every frame
                // callback in this loop shares it.
                val durationScale = n.d_2.o(scope.f())
                // Runs until the scope is cancelled; each pass suspends on the next frame, so it
                // does not spin.
                while (w5.w_2.o(scope)) {
                    p0.q_2.q(coroutineContext).c(e1_2(navigationStack as f1_2, durationScale))
                }
            }
        }
    }
}
