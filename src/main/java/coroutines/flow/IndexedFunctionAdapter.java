/*
 * Two-argument function that casts its arguments to an Integer and a context element and passes
 * them, with the stored target, to ContextChecks.checkElement. Arguments of other types cause a
 * ClassCastException.
 */
package coroutines.flow;

import coroutines.CoroutineContext;
import functions.Function2;

public final class IndexedFunctionAdapter implements Function2 {
    public final ContextCollector target;

    public IndexedFunctionAdapter(ContextCollector contextCollector) {
        this.target = contextCollector;
    }

    @Override
    public final Object invoke(Object index, Object obj) {
        return ContextChecks.checkElement(this.target, (Integer) index, (CoroutineContext.Element) obj);
    }
}
