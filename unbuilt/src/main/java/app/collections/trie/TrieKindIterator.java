/*
 * An iterator over a node buffer laid out as key, value pairs that returns entries, keys or values
 * depending on kind.
 */
package app.collections.trie;

import app.pairs.MapEntryBase;

public final class TrieKindIterator extends TrieIterator {
    // 0: entries, 1: keys, otherwise values
    public final int kind;

    public TrieKindIterator(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                // Every branch advances by two, one key and one value. For example, from index 4
                // it reads buffer[4] and buffer[5] and leaves index at 6.
                int index = this.index;
                this.index = index + 2;
                return (Object)(new MapEntryBase(1, this.buffer[index], this.buffer[index + 1]));
            case 1:
                index = this.index;
                this.index = index + 2;
                return this.buffer[index];
            default:
                index = this.index;
                this.index = index + 2;
                return this.buffer[index + 1];
        }
    }
}
