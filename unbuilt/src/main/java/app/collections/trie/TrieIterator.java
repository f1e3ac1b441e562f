/*
 * A base iterator over one trie node's flat buffer that tracks a read position and an end bound;
 * subclasses decide what next returns.
 */
package app.collections.trie;

import java.util.Iterator;

import app.markers.MappedMarker;

public abstract class TrieIterator implements Iterator<Object>, MappedMarker {
    public Object[] buffer;
    public int index;
    public int size;

    public TrieIterator() {
        // Starts on the empty node's buffer with size and index both 0, so hasNext is false until
        // reset supplies a real buffer.
        this.buffer = TrieNode.EMPTY_NODE.buffer;
    }

    public final void reset(Object[] buffer, int size, int index) {
        this.buffer = buffer;
        this.size = size;
        this.index = index;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
