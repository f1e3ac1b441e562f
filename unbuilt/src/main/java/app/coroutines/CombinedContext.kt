/*
 * Stores context elements as a left-leaning chain in which each node adds one element to a left
 * context, and the chain ends in a bare element. get walks from the newest element leftward, fold
 * runs oldest first, and minusKey rebuilds nodes only down to the removed element and shares the
 * rest. Equality ignores order: two contexts are equal when they have the same size and each
 * element is found by key in the other.
 */
package app.coroutines

import app.lambda.TaggedLambda
import functions.CoroutineAction
import java.io.Serializable

class CombinedContext(
    private val element: Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {
    override fun get(key: Key): Element? {
        var cur = this
        while (true) {
            // A match here shadows any element with the same key further left.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun fold(
        initial: Any?,
        operation: CoroutineAction
    ): Any? = operation.invoke(left.fold(initial, operation), element)

    override fun minusKey(key: Key): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            // When only one element survives, it is returned alone rather than wrapped with an
            // empty left.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    private fun size(): Int {
        // Starts at 2 for this element plus the bare leftmost one; for [a, b, c] the loop adds 1
        // and returns 3.
        var count = 2
        var cur = left
        while (cur is CombinedContext) {
            count++
            cur = cur.left
        }
        return count
    }

    private fun contains(element: Element): Boolean =
        get(element.key) == element

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false

            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return contains(next as Element)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is CombinedContext &&
                other.size() == size() &&
                other.containsAll(this)
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if ((acc as String).isEmpty()) element.toString() else "$acc, $element"
        } + "]"

    override fun plus(context: CoroutineContext): CoroutineContext = when {
        context === EmptyCoroutineContext -> this
        else -> context.fold(this, TaggedLambda(7)) as CoroutineContext
    }
}
