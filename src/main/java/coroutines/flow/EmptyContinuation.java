/*
 * Singleton continuation that reports the empty coroutine context and discards any result passed
 * to resumeWith, for calls that need a continuation but no follow-up.
 */
package coroutines.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final CoroutineContext EmptyCoroutineContext = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;

    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext;
    }

    @Override
    public void resumeWith(Object obj) {
    }
}
