/*
 * A map entry handed out during builder iteration whose setValue writes the new value through to
 * the owner's MutablePersistentMap. It keeps its own value field, which getValue returns, and
 * keeps the owner's MutableTrieIterator consistent with the write.
 */
package app.collections.trie;

import java.util.NoSuchElementException;

import app.builders.MapBuilderIterator;
import app.pairs.MapEntryBase;
import app.persistent.MutablePersistentMap;

public final class PersistentMapEntry extends MapEntryBase {
    public final MapBuilderIterator owner;
    public Object value;

    public PersistentMapEntry(MapBuilderIterator owner, Object key, Object value) {
        super(1, key, value);
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Object setValue(Object newValue) {
        Object oldValue = this.value;
        this.value = newValue;
        
        MutableTrieIterator iterator = (MutableTrieIterator) this.owner.iterator;
        MutablePersistentMap map = iterator.map;

        // If the key is no longer in the map, only this entry's local value changes and the map is
        // left as it is.
        if (map.containsKey(this.key)) {
            if (iterator.hasNextFlag) {
                if (!iterator.hasNextFlag) {
                    throw new NoSuchElementException();
                }
                
                // Remember the key under the cursor so the iterator can be repositioned after the write.
                TrieIterator[] path = iterator.path;
                int index = iterator.currentIndex;
                TrieIterator trieIter = path[index];
                
                Object[] buffer = trieIter.buffer;
                int bufferIndex = trieIter.index;
                Object traversalKey = buffer[bufferIndex];
                
                // The put happens after the cursor key is captured. The seek then restarts from
                // the map's current root with that key's hash at shift 0.
                map.put(this.key, newValue);
                
                int hash = traversalKey != null ? traversalKey.hashCode() : 0;
                iterator.seekKey(hash, map.root, traversalKey, 0);
            } else {
                map.put(this.key, newValue);
            }
            
            // Syncing expectedModCount with the map's modCount keeps the iterator from treating
            // this write as a concurrent modification.
            iterator.expectedModCount = map.modCount;
        }
        
        return oldValue;
    }
}
