/*
 * Walks a key, value pair buffer two slots at a time and wraps each pair in a PersistentMapEntry
 * tied to the owning MapBuilderIterator, so that entry's setValue reaches the map.
 */
package app.collections.trie;

import app.builders.MapBuilderIterator;

public final class TrieMutableEntryIterator extends TrieIterator {
    public final MapBuilderIterator owner;

    public TrieMutableEntryIterator(MapBuilderIterator mapBuilder) {
        this.owner = mapBuilder;
    }

    @Override
    public final Object next() {
        int i = this.index;
        this.index = i + 2;

        Object key = this.buffer[i];
        Object value = this.buffer[i + 1];

        return new PersistentMapEntry(this.owner, key, value);
    }
}
