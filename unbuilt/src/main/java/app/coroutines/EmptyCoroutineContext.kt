/*
 * Identity context with no elements: get finds nothing, fold returns its seed unchanged, adding
 * another context yields that context, and removing a key returns itself.
 */
package app.coroutines

import functions.CoroutineAction
import java.io.Serializable

object EmptyCoroutineContext : CoroutineContext, Serializable {
    override fun get(key: Key): Element? = null
    override fun fold(initial: Any?, operation: CoroutineAction): Any? = initial
    override fun plus(context: CoroutineContext): CoroutineContext = context
    override fun minusKey(key: Key): CoroutineContext = this
    override fun hashCode(): Int = 0
    override fun toString(): String = "EmptyCoroutineContext"
}
