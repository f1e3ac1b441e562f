/*
 * A read-only values collection over a PersistentHashMap. Size and containment are delegated to
 * the map, and iteration walks the root trie with eight value-kind TrieKindIterators inside a
 * TrieNodeIterator.
 */
package app.collections.trie;

import java.util.Iterator;

import app.base.AbstractCollectionBase;

public final class ValuesView extends AbstractCollectionBase {
    public final PersistentHashMap map;

    public ValuesView(PersistentHashMap map) {
        this.map = map;
    }

    @Override
    public final int getSize() {
        return this.map.size;
    }

    @Override
    public final boolean contains(Object value) {
        return this.map.containsValue(value);
    }

    @Override
    public final Iterator iterator() {
        TrieNode root = this.map.root;
        int i = 8;
        TrieIterator[] iterArray = new TrieIterator[i];

        for(int index = 0; index < i; ++index) {
            // Kind 2 falls to the values branch of TrieKindIterator, which reads the odd slot that
            // follows each key.
            iterArray[index] = (TrieIterator)(new TrieKindIterator(2));
        }

        return (Iterator)(new TrieNodeIterator(root, iterArray));
    }
}
