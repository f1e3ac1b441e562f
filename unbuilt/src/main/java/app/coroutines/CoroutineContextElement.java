/*
 * Marker subtype of Element that adds no members of its own.
 */
package app.coroutines;

public interface CoroutineContextElement extends Element {
}
