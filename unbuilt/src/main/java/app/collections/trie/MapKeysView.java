/*
 * A set view over a MutablePersistentMap that serves as the entry set (kind 0) or the key set
 * (other kinds), reading and writing through to that map. Membership checks use the map's get and
 * containsKey, removals and clear change the backing map directly, and add is refused. Entry
 * iteration goes through a MapBuilderIterator, while key iteration uses an EntryIterator built
 * from eight key-kind TrieKindIterators.
 */
package app.collections.trie;

import java.util.Iterator;
import java.util.Map;

import app.base.AbstractSetBase;
import app.builders.MapBuilderIterator;
import app.persistent.MutablePersistentMap;

public final class MapKeysView extends AbstractSetBase {
    // 0: entries, otherwise keys
    public final int kind;
    public final MutablePersistentMap map;

    public MapKeysView(int kind, MutablePersistentMap map) {
        super();
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int getSize() {
        switch (kind) {
            case 0:
                MutablePersistentMap map = this.map;
                return map.size;
            default:
                return this.map.size;
        }
    }

    @Override
    public final boolean add(Object element) {
        switch (kind) {
            case 0:
                Map.Entry entry = (Map.Entry) element;
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() { 
        switch (kind) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
        }
    }

    @Override
    public final boolean contains(Object element) {
        switch (kind) {
            case 0:
                if (element instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) element;
                    Object key = entry.getKey();
                    MutablePersistentMap map = this.map;

                    // A non-null value must equal the entry's value. A null lookup result counts
                    // only when the entry's value is null and the key is present.
                    Object value = map.get((Object) key);

                    if (value != null) {
                        return value.equals(entry.getValue());
                    }

                    if (entry.getValue() == null && map.containsKey((Object) entry.getKey())) {
                        return true;
                    }
                }

                return false;
            default:
                return this.map.containsKey(element);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return new MapBuilderIterator(this.map);
            default:
                int i = 8;
                TrieIterator[] iterArray = new TrieIterator[i];

                for(int index = 0; index < i; ++index) {
                    iterArray[index] = (TrieIterator)(new TrieKindIterator(1));
                }

                return new EntryIterator(this.map, iterArray);
        }
    }

    @Override
    public final boolean remove(Object element) { 
        switch (kind) {
            case 0:
                if (!(element instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) element;
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Removes only when the key is currently mapped to exactly this value, following
                // the two-argument Map.remove contract, and returns that call's result.
                return this.map.remove(key, value);
            default:
                MutablePersistentMap map = this.map;
        
                // The containsKey check lets the method report whether anything was removed, since
                // the result of map.remove is not used. An absent key leaves the map untouched and
                // returns false.
                if (map.containsKey(element)) {
                    map.remove(element);
                    return true;
                }
                return false;
        }
    }
}
