/*
 * Callback that exposes a context and receives the value it resumes with.
 */
package app.coroutines;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
