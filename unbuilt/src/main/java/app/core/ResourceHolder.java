/*
 * Bundles a closed flag, a pool, an insertion-ordered map and an ordered key set. It also has a
 * helper that closes a resource and rethrows any failure unchecked.
 */
package app.core;

import helpers.HashMixer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import pools.SimplePool;

public final class ResourceHolder {
    public volatile boolean closed;
    public final SimplePool dispatcher = new SimplePool(7);
    public final LinkedHashMap entries = new LinkedHashMap();
    public final LinkedHashSet keys = new LinkedHashSet();

    public static void closeQuietly(AutoCloseable autoCloseable) {
        // A null resource is skipped without error.
        if (autoCloseable != null) {
            try {
                HashMixer.close(autoCloseable);
            } catch (Exception e) {
                // Wraps the checked exception so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
    }
}
