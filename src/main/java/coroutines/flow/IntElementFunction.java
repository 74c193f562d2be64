/*
 * Stateless two-argument function that casts its arguments and forwards them to
 * ContextCollector.countElement.
 */
package coroutines.flow;

import coroutines.CoroutineContext;
import functions.Function2;

public final class IntElementFunction implements Function2 {
    @Override
    public final Object invoke(Object count, Object obj) {
        return ContextCollector.countElement((Integer) count, (CoroutineContext.Element) obj);
    }
}
