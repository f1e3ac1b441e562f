/*
 * Walks a trie depth-first, keeping one TrieIterator per level in path. Each node buffer holds
 * data slots first, two per bitmap bit, followed by child nodes. currentIndex names the level
 * whose slot is returned next. advance moves currentIndex to the next data slot: it descends
 * through child nodes via findNextIndex and climbs to parents when a level is used up. It clears
 * hasNextFlag once level 0 runs out.
 */
package app.collections.trie

abstract class TrieNodeBaseIterator(node: TrieNode, val path : Array<TrieIterator>
) : Iterator<Any?> {
    var currentIndex = 0
    var hasNextFlag = true
    init {
        path[0].reset(node.buffer, node.bitmap.countOneBits() * 2, 0)
        this.currentIndex = 0
        advance()
    }
    fun advance() {
        var pathIndex = this.currentIndex
        val iterator = this.path[pathIndex]
        if (iterator.index < iterator.size) {
            return
        }
        while (-1 < pathIndex) {
            var index = findNextIndex(pathIndex)
            if (index == -1) {
                // no data below this level; step past the current child node and search again
                val it = this.path[pathIndex]
                val elseBuffer = it.index
                if (elseBuffer < it.buffer.size) {
                    it.index = elseBuffer + 1
                    index = findNextIndex(pathIndex)
                }
            }
            if (index != -1) {
                this.currentIndex = index
                return
            }
            if (pathIndex > 0) {
                // this level is exhausted, move the parent past it
                val it = this.path[pathIndex - 1]
                val len = it.index
                it.index = len + 1
            }
            path[pathIndex].reset(TrieNode.EMPTY.buffer, 0, 0)
            pathIndex = pathIndex - 1
        }
        this.hasNextFlag = false
    }
    /**
     * Returns the level at or below i that has a data slot ready, or -1. On the way it resets each
     * deeper level to the first child node it finds.
     */
    fun findNextIndex(i : Int) : Int {
        if (path[i].index < path[i].size) {
            return i;
        }
        if (path[i].index < path[i].buffer.size) {
            val _this = path[i].index
            val node = path[i].buffer[_this] as TrieNode
            // The child below level 6 is a collision node, and its whole buffer is data.
            if (i == 6) {
                path[i + 1].reset(node.buffer, node.buffer.size, 0)
            } else {
                path[i + 1].reset(node.buffer, node.bitmap.countOneBits() * 2, 0)
            }
            return findNextIndex(i + 1);
        }
        return  -1
    }
    final override fun hasNext(): Boolean {
        return this.hasNextFlag
    }
    override fun next(): Any? {
        if (!hasNextFlag)
            throw NoSuchElementException()
        val result = path[currentIndex].next()
        advance()
        return result
    }
}
