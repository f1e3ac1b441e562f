/*
 * Growable array-backed list of arbitrary objects that keeps its elements in the first size slots
 * of the backing array. Inserts first grow the array through ensureCapacity, then shift the tail
 * right with copyInto. Removals shift the tail left and null the freed slots. asList creates one
 * ObjectListView over this instance and reuses it on later calls.
 */
package app.collections

import app.collections.view.ObjectListView
import java.util.Arrays
import java.util.RandomAccess
import kotlin.math.max

class ObjectArrayList : RandomAccess {

    // Backing array; its length is the current capacity.
    var elements: Array<Any?>

    // Number of slots of [elements] in use.
    var size: Int = 0

    constructor(elements: Array<Any?>) {
        this.elements = elements
    }

    /**
     * Scans with equals from index 0 to size - 1; on an empty list the loop is skipped and the
     * result is false.
     */
    operator fun contains(element: Any?): Boolean {
        var i = 0
        val to = size - 1
        if (to >= 0) {
            while (true) {
                if (elements[i] == element) return true
                if (i == to) break
                i += 1
            }
        }
        return false
    }


    // List view over this array, created on first use.
    var views: ObjectListView? = null

    /**
     * Accepts an index from 0 to size. At index == size nothing is shifted, so the element is
     * appended. Example: with size 3, inserting at 1 moves slots 1..2 to 2..3.
     */
    fun insert(index: Int, element: Any?) {
        if (elements.size < size + 1) {
            ensureCapacity(size + 1)
        }

        val elements = elements
        if (index != size)
            elements.copyInto(elements, index + 1, index, size)

        elements[index] = element
        size++

    }


    fun add(element: Any?) {
        if (elements.size < size + 1) {
            ensureCapacity(size + 1)
        }

        val elements = elements
        elements[size] = element
        size += 1

    }

    /**
     * Shifts the tail once by the collection's size and then writes the new items in order;
     * inserting x, y at 1 into [a, b, c] gives [a, x, y, b, c].
     */
    fun insertAll(index: Int, collection: List<Any?>) {
        if (collection.isEmpty()) return

        if (elements.size < size + collection.size) {
            ensureCapacity(size + collection.size)
        }

        val elements = elements
        if (index != size) {
            elements.copyInto(elements, index + collection.size, index, size)
        }

        for (f in 0..collection.size - 1) {
            elements[index + f] = collection[f]
        }

        size += collection.size
    }


    fun insertAll(index: Int, collection: ObjectArrayList) {
        if (collection.size == 0) return

        if (elements.size < size + collection.size) {
            ensureCapacity(size + collection.size)
        }

        val elements = elements
        if (index != size) {
            elements.copyInto(elements, index + collection.size, index, size)
        }

        collection.elements.copyInto(elements, index, 0, collection.size)

        size += collection.size
    }


    /**
     * Returns false and changes nothing for an empty collection; otherwise it writes the items in
     * iteration order.
     */
    fun insertAll(index: Int, collection: Collection<Any?>): Boolean {
        if (collection.isEmpty()) return false

        if (elements.size < size + collection.size) {
            ensureCapacity(size + collection.size)
        }

        val elements = elements
        if (index != size) {
            elements.copyInto(elements, index + collection.size, index, size)
        }

        collection.forEachIndexed { i, any ->
            elements[index + i] = any
        }

        size += collection.size

        return true
    }


    fun asList(): MutableList<Any?> {
        var views = views
        if (views == null) {
            views = ObjectListView(1, this)
            this.views = views
        }
        return views
    }


    /**
     * Nulls the used slots but keeps the capacity.
     */
    fun clear() {
        for (f in 0..size - 1) {
            elements[f] = null
        }

        size = 0
    }


    fun indexOf(element: Any?): Int {
        for (f in 0..size - 1) {
            if (element == elements[f]) return f
        }
        return -1
    }


    fun remove(element: Any?): Boolean {
        val index = indexOf(element)
        if (index >= 0) {
            removeAt(index)
            return true
        }
        return false
    }

    /**
     * Shifts the later elements left by one and nulls the last used slot, so slots past size stay
     * null.
     */
    fun removeAt(index: Int): Any? {
        val removed = elements[index]

        if (index != size - 1) {
            elements.copyInto(elements, index, index + 1, size)
        }

        size--
        elements[size] = null

        return removed
    }

    /**
     * Removes the half-open range [from, to). Example: with size 5, from 1 and to 3 moves slots
     * 3..4 to 1..2, nulls slots 3..4 and sets size to 3.
     */
    fun removeRange(from: Int, to: Int) {
        if (to > from) {
            if (to < size)
                elements.copyInto(elements, from, to, size)
            val newSize = size - (to - from)

            for (f in newSize..size - 1) {
                elements[f] = null
            }
            size = newSize
        }
    }

    /**
     * Always copies into a new array of max(minCapacity, double the old length): capacity 4 asked
     * for 5 grows to 8, and asked for 10 grows to 10.
     */
    fun ensureCapacity(minCapacity: Int) {
        val oldCapacity = elements.size
        val newCapacity = max(minCapacity, oldCapacity * 2)

        val new = arrayOfNulls<Any>(newCapacity)
        elements.copyInto(new, 0, 0, elements.size)
        elements = new

    }

    fun sort(comparator: Comparator<Any?>) {
        // Sorts only the used slots.
        Arrays.sort(elements, 0, size, comparator)
    }
}
