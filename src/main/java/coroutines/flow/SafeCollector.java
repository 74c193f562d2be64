/*
 * Continuation that substitutes its own coroutine context while passing every resumption to
 * delegate. It exposes delegate as the caller frame when delegate is a StackFrame, otherwise null.
 * FlowKt uses it to run a block under a chosen context.
 */
package coroutines.flow;

import continuations.StackFrame;
import coroutines.Continuation;
import coroutines.CoroutineContext;

final class SafeCollector implements Continuation, StackFrame {
    private final Continuation delegate;
    private final CoroutineContext context;

    public SafeCollector(Continuation delegate, CoroutineContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public StackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        return continuation instanceof StackFrame ? (StackFrame) continuation : null;
    }

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public void resumeWith(Object t) {
        this.delegate.resumeWith(t);
    }
}
