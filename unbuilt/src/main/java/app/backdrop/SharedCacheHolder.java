/*
 * Holds one static n2_2, created at class load from a k0_2 factory.
 */
package app.backdrop;

import h2.k0_2;

import p0.n2_2;

public abstract class SharedCacheHolder {
    public static final n2_2 sharedCache;

    static {
        k0_2 factory = new k0_2(26);
        sharedCache = new n2_2(factory);
    }
}
