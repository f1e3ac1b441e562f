/*
 * A read-only set view over a PersistentHashMap that acts as either the entry set (kind 0) or the
 * key set (any other kind). Size and membership come from the map's own size, get and containsKey.
 * Iteration walks the map's root trie through a TrieNodeIterator fed with eight element iterators
 * of the matching kind.
 */
package app.collections.trie;

import java.util.Iterator;
import java.util.Map;

import app.base.AbstractEntrySetBase;

public final class EntrySetView extends AbstractEntrySetBase {
    // 0: entries, otherwise keys
    public final int kind;
    public final PersistentHashMap map;

    public EntrySetView(PersistentHashMap map, int kind) {
        super();
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int getSize() {
        switch (kind) {
            case 0:
                PersistentHashMap map = this.map;
                return map.size;
            default:
                return this.map.size;
        }
    }

    @Override
    public final boolean contains(Object element) {
        switch (kind) {
            case 0:
                if (element instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) element;
                    Object key = entry.getKey();
                    PersistentHashMap map = this.map;

                    Object value = map.get((Object) key);

                    // A non-null stored value decides the match by equals, so an entry with the
                    // right key but another value gives false.
                    if (value != null) {
                        return value.equals(entry.getValue());
                    }

                    // A null lookup result is ambiguous, so the key is checked again. For a key k
                    // mapped to null, the entry (k, null) matches, while (k, null) for an absent k
                    // does not.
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
        
        TrieNode node = null;
        
        switch (kind) {
            case 0:
                node = this.map.root;
                int i = 8;
                // Both branches build the same eight-slot array; only the kind passed to
                // TrieKindIterator differs, with 0 yielding entries and 1 yielding keys.
                TrieIterator[] entryIterators = new TrieIterator[i];

                for(int index = 0; index < i; ++index) {
                    entryIterators[index] = (TrieIterator)(new TrieKindIterator(0));
                }

                return (Iterator)(new TrieNodeIterator(node, entryIterators));
            default:
                node = this.map.root;
                i = 8;
                TrieIterator[] keyIterators = new TrieIterator[i];

                for(int index = 0; index < i; ++index) {
                    keyIterators[index] = (TrieIterator)(new TrieKindIterator(1));
                }

                return (Iterator)(new TrieNodeIterator(node, keyIterators));
        }
    }
}
