/*
 * Rethrows the abort unless its owner is the same object as obj, compared by reference.
 */
package coroutines.flow;

public abstract class AbortFlowExceptionKt {
    public static final void checkOwnership(AbortFlowException abortFlowException, Object obj) {
        if (abortFlowException.owner != obj) {
            throw abortFlowException;
        }
    }
}
