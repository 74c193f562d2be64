/*
 * Coroutine context that carries a Throwable in element while forwarding every context operation
 * to left, so lookups, folding and key removal see only left. plus and minusKey return left's
 * results, which do not include this wrapper or its element.
 */
package coroutines.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CombinedContext implements CoroutineContext {
    public final Throwable element;
    private final CoroutineContext left;

    public CombinedContext(Throwable th, CoroutineContext context) {
        this.left = context;
        this.element = th;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.left.plus(context);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.left.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.left.minusKey(key);
    }

    @Override
    public Object fold(Object r, Function2 operation) {
        return this.left.fold(r, operation);
    }
}
