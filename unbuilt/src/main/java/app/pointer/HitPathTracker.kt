/*
 * Keeps a tree of TrackedNode entries under rootNodes. Each list of hit nodes extends a path from
 * the root, and events and cancellation are sent down that tree. dispatchHits merges a new hit
 * list into the tree. dispatchEvent sends a batch through a main pass and then a final pass over
 * the top-level entries. cancelAll and removeNode tear entries down. While dispatchEvent runs, the
 * dispatching flag makes them wait in removedNodes and the pending flags. That work runs after
 * both passes and cleanup, in this order: removals, cancel, clear.
 */
package app.pointer

import input.SwipeDispatcher
import structures.ChangeMap
import structures.ObjectList
import structures.SparseMap
import tree.TreeNode

class HitPathTracker(
    val owner: SwipeDispatcher,
) {
    /**
     * Top-level entries live in its children, and each TrackedNode is itself a registry that holds
     * the next entries along a hit path.
     */
    val rootNodes = NodeRegistry()
    /**
     * Nodes passed to removeNode while dispatching; dispatchEvent removes them after its passes
     * and then empties the list.
     */
    val removedNodes = ObjectList<TreeNode>()
    /**
     * True from the start of dispatchEvent's passes until just before its deferred work;
     * removeNode and cancelAll check it to decide whether to defer.
     */
    var dispatching = false
    var pendingCancel = false
    var pendingRemoval = false
    var pendingClear = false
    /**
     * Scratch map from the eventTime value to the entries recorded for it during one dispatchHits
     * call; it is emptied at the end of every call.
     */
    val hitMap = SparseMap<ObjectList<TrackedNode>>(10)

    /**
     * Walks the hit list in order, reusing matching child entries while they exist and creating
     * new ones after the first miss, so lists that share a prefix share entries. Example: an
     * existing path A>B and hits [A, B, C] reuse and mark A and B as hit, then add C under B.
     */
    fun dispatchHits(eventTime: Long, hits: List<TreeNode>, isInLayout: Boolean) {
        val size = hits.size
        val root = rootNodes
        var currentParent: NodeRegistry = root
        var firstPass = true
        var index = 0
        while (index < size) {
            val node = hits[index]
            // Detached nodes are skipped without moving currentParent, so the next attached node
            // nests under the last attached one.
            if (node.isAttached) {
                // Kind 0 calls removeNode for this node when the listener fires, which drops its
                // entries from the tree.
                node.detachedListener = SwitchTask(0, this, node)

                var entry: TrackedNode? = null
                // After one lookup misses, every later node hangs under a freshly created entry
                // that has no children yet, so searching stops.
                if (firstPass) {
                    val children = currentParent.children
                    val items = children.content
                    val count = children.size
                    for (i in 0 until count) {
                        val candidate = items[i] as TrackedNode
                        if (candidate.node == node) {
                            entry = candidate
                            break
                        }
                    }
                    if (entry != null) {
                        entry.isHit = true
                        entry.pointerIds.add(eventTime)
                        if (isInLayout) {
                            val list = hitMap.get(eventTime)
                                ?: ObjectList<TrackedNode>().also { hitMap.set(eventTime, it) }
                            list.add(entry)
                        }
                    } else {
                        firstPass = false
                    }
                }
                if (entry == null) {
                    entry = TrackedNode(node)
                    entry.pointerIds.add(eventTime)
                    if (isInLayout) {
                        val list = hitMap.get(eventTime)
                            ?: ObjectList<TrackedNode>().also { hitMap.set(eventTime, it) }
                        list.add(entry)
                    }
                    currentParent.children.add(entry)
                }
                currentParent = entry
            }
            index++
        }

        // Each recorded key and its entry list is handed to removeStalePointers on every top-level
        // entry.
        if (isInLayout) {
            val hitKeys = hitMap.keys
            val hitValues = hitMap.values
            val metadata = hitMap.metadata
            val lastIndex = metadata.size - 2
            // Visit every occupied slot; each metadata word describes eight slots
            if (lastIndex >= 0) {
                var i = 0
                while (true) {
                    var slot = metadata[i]
                    if ((slot.inv() shl 7 and slot and -9187201950435737472L) != -9187201950435737472L) {
                        // count is 8 for every word but the last. For the last, i - lastIndex is
                        // 0, its inv() is -1, the top bit is 1, and count becomes 7.
                        val count = 8 - ((i - lastIndex).inv() ushr 31)
                        for (j in 0 until count) {
                            if ((slot and 0xffL) < 128L) {
                                val slotIndex = (i shl 3) + j
                                val timestamp = hitKeys[slotIndex]
                                val hitNodes = hitValues[slotIndex] as ObjectList<TrackedNode>
                                val children = root.children
                                val items = children.content
                                val total = children.size
                                for (k in 0 until total) {
                                    (items[k] as TrackedNode).removeStalePointers(timestamp, hitNodes)
                                }
                            }
                            slot = slot shr 8
                        }
                        if (count != 8) break
                    }
                    if (i == lastIndex) break
                    i++
                }
            }
        }

        // Clearing here keeps keys recorded in this call out of the next one.
        hitMap.clear()
    }

    /**
     * Returns false without dispatching when buildCache rejects the batch; otherwise returns
     * whether either pass reported handling it.
     */
    fun dispatchEvent(event: PointerEventBatch, isInLayout: Boolean): Boolean {
        val changes = event.changes as ChangeMap
        val owner = this.owner
        val root = rootNodes
        val accepted = root.buildCache(changes, owner, event, isInLayout)
        val children = root.children
        if (!accepted) return false

        // From here on, removeNode and cancelAll only record their work, so the child lists are
        // not changed under the loops below.
        dispatching = true
        val mainItems = children.content
        val mainCount = children.size
        var mainHandled = false
        for (i in 0 until mainCount) {
            // The call sits to the left of || so that every entry still gets the pass after an
            // earlier one returns true.
            mainHandled = (mainItems[i] as TrackedNode).dispatchMainPass(event, isInLayout) || mainHandled
        }
        // Content and size are read again before the final pass rather than reusing the main
        // pass's values.
        val finalItems = children.content
        val finalCount = children.size
        var finalHandled = false
        for (i in 0 until finalCount) {
            finalHandled = (finalItems[i] as TrackedNode).dispatchFinalPass(event) || finalHandled
        }
        root.cleanUp(event)
        val dispatched = finalHandled || mainHandled
        dispatching = false
        // Deferred work runs after dispatching is reset, so the removeNode and cancelAll calls
        // below act at once instead of queuing again.
        if (pendingRemoval) {
            pendingRemoval = false
            val removed = removedNodes
            val count = removed.size
            for (i in 0 until count) {
                removeNode(removed.get(i) as TreeNode)
            }
            removed.clear()
        }
        if (pendingCancel) {
            pendingCancel = false
            cancelAll()
        }
        if (pendingClear) {
            pendingClear = false
            rootNodes.children.clear()
        }
        return dispatched
    }

    /**
     * Outside dispatch, sends a cancel to each top-level entry and then drops them; during
     * dispatch it only flags the request for dispatchEvent.
     */
    fun cancelAll() {
        if (dispatching) {
            pendingCancel = true
        } else {
            val root = rootNodes
            val registry = root.children
            val items = registry.content
            val total = registry.size
            for (index in 0 until total) {
                (items[index] as TrackedNode).dispatchCancel()
            }
            if (pendingClear) {
                pendingClear = true
            } else {
                root.children.clear()
            }
        }
    }

    /**
     * Removes every entry for node at any depth and sends each one a cancel; during dispatch the
     * node is queued in removedNodes instead.
     */
    fun removeNode(node: TreeNode) {
        if (dispatching) {
            pendingRemoval = true
            removedNodes.add(node)
        } else {
            val root = rootNodes
            // The stack is reused across calls, so it is cleared first. Registries are popped from
            // its end, which makes the search depth first.
            val stack = root.removalStack
            stack.clear()
            stack.add(root)
            while (stack.isNotEmpty()) {
                val current = stack.removeAt(stack.size - 1) as NodeRegistry
                var i = 0
                while (true) {
                    val children = current.children
                    if (i >= children.size) break
                    val child = children.content[i] as TrackedNode
                    if (child.node == node) {
                        current.children.remove(child)
                        child.dispatchCancel()
                        // The index is not advanced because remove shifts the next child into slot
                        // i. The removed entry is never pushed, so its subtree is not searched.
                        continue
                    }
                    stack.add(child)
                    i++
                }
            }
        }
    }
}
