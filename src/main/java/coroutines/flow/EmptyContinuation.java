package coroutines.flow;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;

/**
 * A singleton continuation with an empty context. resumeWith discards every result, including
 * failures.
 */
final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final CoroutineContext EmptyCoroutineContext = EmptyContext.INSTANCE;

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
