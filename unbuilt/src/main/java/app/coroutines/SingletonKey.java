/*
 * Key with one shared instance and no state of its own.
 */
package app.coroutines;

public final class SingletonKey implements Key {
    public static final SingletonKey INSTANCE = new SingletonKey();
}
