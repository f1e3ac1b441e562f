/*
 * An immutable hash map backed by a trie rooted at a TrieNode, with its entry count stored
 * alongside. Every lookup and update starts at the root with the key's hash and a shift of 0, and
 * null keys hash to 0.
 */
package app.collections.trie;

import app.base.AbstractMapBase;
import app.nodes.NodeResult;
import app.updates.Updater;

public class PersistentHashMap extends AbstractMapBase {
    public final TrieNode root;
    public final int size;

    public PersistentHashMap(TrieNode root, int size) {
        this.root = root;
        this.size = size;
    }

    public final PersistentHashMap put(Object key, Updater updater) {
        int keyHash = key != null ? key.hashCode() : 0;
        
        NodeResult updated = this.root.updateNode(keyHash, 0, key, updater);
        
        // A null result means the updater changed nothing, so the same instance is returned with
        // no allocation. Otherwise the size moves by sizeDelta.
        if (updated == null) {
            return this;
        }

        return new PersistentHashMap((TrieNode) updated.node, this.size + updated.sizeDelta);
    }

    @Override
    public boolean containsKey(Object key) {
        int keyHash = key != null ? key.hashCode() : 0;
        return this.root.containsKeyAt(keyHash, 0, key);
    }

    @Override
    public Object get(Object key) {
        int keyHash = key != null ? key.hashCode() : 0;
        return this.root.getAt(keyHash, 0, key);
    }

    public static final PersistentHashMap EMPTY = new PersistentHashMap(TrieNode.EMPTY_NODE, 0);
}
