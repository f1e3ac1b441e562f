/*
 * Treats a scatter map as a multi-value map in which a key holds either one value directly or a
 * MutableObjectList of values. valuesOf gathers all stored values into one flat list. popLast
 * takes the newest value stored under the null key and turns a list back into a plain value once
 * only one entry is left.
 */
package app.collections

import androidx.collection.MutableObjectList
import androidx.collection.MutableScatterMap
import androidx.collection.ObjectList
import androidx.collection.emptyObjectList

data class MultiValueMapWrapper(
    val map: MutableScatterMap<Any?, Any?>
) {
    override fun toString(): String = "MultiValueMap(map=$map)"

    @Suppress("UNCHECKED_CAST")
    companion object {
        // Collects every value; values kept as a list are flattened into the result.
        fun valuesOf(map: MutableScatterMap<Any?, Any?>): ObjectList<Any?> {
            // An empty map returns the shared empty list without allocating a new one.
            return if (map.isEmpty()) {
                emptyObjectList()
            } else {
                val list = MutableObjectList<Any?>()

                map.forEachValue { d ->
                    if (d is MutableObjectList<*>) {
                        // Adding a list with += appends its elements one by one, so nested lists
                        // come out flattened.
                        list += d as MutableObjectList<Any?>
                    } else {
                        list += d
                    }
                }

                list
            }
        }

        // A single value is stored directly; several values share one list under the key.
        fun popLast(map: MutableScatterMap<Any?, Any?>): Any? {
            val value = map[null] ?: return null
            if (value is MutableObjectList<*>) {
                val list = value as MutableObjectList<Any?>
                if (list.isEmpty()) {
                    throw NoSuchElementException("List is empty.")
                }
                val result = list.removeAt(list.size - 1)
                if (list.isEmpty()) {
                    map.remove(null)
                }

                // Example: popping c from [a, b] under the key [a, b, c] leaves [a, b], and
                // popping b then leaves one entry, so a is stored directly again.
                if (list.size == 1) {
                    map[null] = list.first()
                }

                return result

            }

            // A non-list value is the only one under the key, so removing the key leaves the key
            // empty.
            map.remove(null)

            return value
        }

    }
}
