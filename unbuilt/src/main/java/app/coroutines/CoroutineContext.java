/*
 * Contract for a keyed set of elements that can be folded over, combined, looked up by key and
 * removed by key.
 */
package app.coroutines;

import functions.CoroutineAction;

public interface CoroutineContext {
    Object fold(Object obj, CoroutineAction coroutineAction);

    CoroutineContext plus(CoroutineContext coroutineContext);

    Element get(Key key);

    CoroutineContext minusKey(Key key);
}
