/*
 * Abstract slot contract: offer accepts an item, and takeWaiters returns the continuations waiting
 * on it.
 */
package coroutines.flow;

import kotlin.coroutines.Continuation;

public abstract class SlotQueue<S> {
    public abstract boolean offer(S s);

    public abstract Continuation[] takeWaiters(S s);
}
