/*
 * Iterates a trie-backed map builder and lets the caller remove the element just returned. next
 * compares the builder's modCount with the count captured at creation, records the key at the
 * current slot, then lets TrieNodeBaseIterator advance the shared path stack. remove deletes that
 * key through the builder, which may restructure the trie. When more elements remain, remove
 * rebuilds the path from the new root with seekKey, then re-captures modCount so its own removal
 * is not reported as a concurrent change.
 */
package app.collections.trie

import bits.HashBits
import builder.TrieMapBuilder

open class MutableTrieIterator(val map: TrieMapBuilder,
    path: Array<TrieIterator>
) : TrieNodeBaseIterator(map.root, path), MutableIterator<Any?> {
    var expectedModCount: Int = map.modCount
    var canRemove = false
    var lastValue: Any? = null
    final override fun next(): Any? {
        if (this.map.modCount != this.expectedModCount) {
            throw ConcurrentModificationException()
        }
        if (!(this.hasNextFlag)) {
            throw NoSuchElementException()
        } else {
            val iterator = this@MutableTrieIterator.path[this@MutableTrieIterator.currentIndex]
            // This is read before super.next advances the level, so it is the key of the element
            // about to be returned.
            this@MutableTrieIterator.lastValue = iterator.buffer[iterator.index]
            this@MutableTrieIterator.canRemove = true
            return super<TrieNodeBaseIterator>.next()
        }
    }
    final override fun remove() {
        if (!this@MutableTrieIterator.canRemove) {
            throw IllegalStateException()
        }
        if (this.hasNextFlag) {
            val iterator = this@MutableTrieIterator.path[this@MutableTrieIterator.currentIndex]
            val currentKey = iterator.buffer[iterator.index]
            this.map.remove(this@MutableTrieIterator.lastValue)
            // The old path may point into nodes that the removal replaced. A null key is looked up
            // with hash 0.
            this@MutableTrieIterator.seekKey((currentKey?.hashCode() ?: 0), this.map.root, currentKey, 0)
        } else {
            this.map.remove(this@MutableTrieIterator.lastValue)
        }
        this@MutableTrieIterator.lastValue = null
        this@MutableTrieIterator.canRemove = false
        this@MutableTrieIterator.expectedModCount = this.map.modCount
    }
    // Rebuilds the path so that it points at the given key again
    fun seekKey(
        hash: Int,
        entryNode: TrieNode,
        entryBase: Any?,
        entryIndex: Int
    ) {
        // Each level uses five hash bits, so levels 0 to 6 use shifts 0 to 30, and entryIndex 7
        // (shift 35) is handled as a collision node.
        val scaledEntryIndex = entryIndex * 5
        if (scaledEntryIndex > 30) {
            // collision node: scan its keys one by one
            val i = path[entryIndex]
            i.reset(entryNode.buffer, entryNode.buffer.size, 0)
            while (true) {
                if (path[entryIndex].buffer[path[entryIndex].index] == entryBase) {
                    break
                }
                path[entryIndex].index = path[entryIndex].index + 2
            }
            this.currentIndex = entryIndex
            return
        }
        // A segment of 3 gives entryOffset 8, for example. A set bit means the key sits in this
        // node's entry area; otherwise the path descends into the child at that bit.
        val entryOffset = 1 shl HashBits.segment(hash, scaledEntryIndex)
        if (entryNode.hasBit(entryOffset)) {
            val index = entryNode.entryIndex(entryOffset)
            val i = path[entryIndex]
            i.reset(entryNode.buffer, entryNode.bitmap.countOneBits() * 2, index)
            this.currentIndex = entryIndex
            return
        }
        val getInt = entryNode.nodeIndex(entryOffset)
        val e = entryNode.nodeAt(getInt)
        val i = path[entryIndex]
        i.reset(entryNode.buffer, entryNode.bitmap.countOneBits() * 2, getInt)
        seekKey(hash, e, entryBase, entryIndex + 1)
    }
}
