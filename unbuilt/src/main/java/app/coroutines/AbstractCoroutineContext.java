/*
 * Base for a coroutine context element that also acts as its own one-entry context. It stores its
 * key, and plus, get and minusKey pass the work to ResumeHelper with this element as the receiver.
 */
package app.coroutines;

import contexts.ResumeHelper;

import functions.CoroutineAction;

public abstract class AbstractCoroutineContext implements Element {
    public final Key key;

    public AbstractCoroutineContext(Key key) {
        this.key = key;
    }

    @Override // app.coroutines.CoroutineContext
    public final Object fold(Object obj, CoroutineAction coroutineAction) {
        // Folding a single element applies the action exactly once, to the initial value and this
        // element.
        return coroutineAction.invoke(obj, this);
    }

    @Override // app.coroutines.CoroutineContext
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return ResumeHelper.plusContexts(this, coroutineContext);
    }

    @Override // app.coroutines.Element
    public final Key getKey() {
        return this.key;
    }

    @Override // app.coroutines.Element, app.coroutines.CoroutineContext
    public Element get(Key key) {
        return ResumeHelper.getElement(this, key);
    }

    @Override // app.coroutines.CoroutineContext
    public CoroutineContext minusKey(Key key) {
        return ResumeHelper.minusContextKey(this, key);
    }
}
