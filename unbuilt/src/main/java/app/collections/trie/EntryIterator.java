/*
 * Iterates a mutable persistent map, passing its per-level iterator path to the superclass
 * unchanged.
 */
package app.collections.trie;

import app.persistent.MutablePersistentMap;

public final class EntryIterator extends MutableTrieIterator {

    public EntryIterator(MutablePersistentMap map, TrieIterator[] path) {
        super(map, path);
    }
}
