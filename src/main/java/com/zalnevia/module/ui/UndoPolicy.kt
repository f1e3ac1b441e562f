/*
 * Builds undo data for removed app entries. merge collects the removed keys into one map with a
 * flag, and label names the undo action from that map's size.
 */
package com.zalnevia.module.ui

object UndoPolicy {
    /** Label for an undo action: [singleLabel] for one entry, otherwise the entry count. */
    fun label(merged: Map<String, Boolean>, singleLabel: String): String {
        // An empty map also gets singleLabel, so 0 or 1 entries read the same.
        if (merged.size <= 1) {
            return singleLabel
        }
        return "${merged.size} 个应用"
    }

    /** Adds every key of [removed] with [value] on top of [existing]. */
    fun merge(existing: Map<String, Boolean>?, removed: Set<String>, value: Boolean): Map<String, Boolean> {
        if (removed.isEmpty()) {
            return existing ?: emptyMap()
        }
        // Existing keys keep their order, and repeated keys take the new value. For example,
        // {a=true} plus removed {a,b} with false gives {a=false, b=false}.
        val result = LinkedHashMap<String, Boolean>()
        if (existing != null) {
            result.putAll(existing)
        }
        for (key in removed) {
            result[key] = value
        }
        return result
    }
}
