/*
 * Singleton continuation whose context is the empty coroutine context and which ignores every
 * resume.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {

    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    /**
     * Any value or failure passed in is dropped, so resuming this continuation never has an
     * effect.
     */
    @Override
    public void resumeWith(Object obj) {
    }

    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        return emptyContext;
    }
}
