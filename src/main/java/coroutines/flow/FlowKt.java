/*
 * Helpers that guard a flow collector and run a suspending block in a given context without
 * dispatching. withContextUndispatched installs the context's thread state and starts the block on
 * a SafeCollector carrying that context. It restores the previous state before returning and
 * reports a suspension to Probes.
 */
package coroutines.flow;

import continuations.BaseContinuation;
import continuations.Probes;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import flowapi.FlowCollector;
import functions.Function2;
import internal.BaseConnection;
import intrinsics.Intrinsics;
import runtime.BinaryNode;

public abstract class FlowKt {
    public static final FlowCollector ensureSafe(FlowCollector flow, CoroutineContext context) {
        return wrapIfNeeded(flow, context);
    }

    public static final <T> Object withContextUndispatched(CoroutineContext context, T t, Object obj, Function2 block, Continuation continuation) {
        Object result;
        Object g = BaseConnection.updateContext(context, obj);
        try {
            SafeCollector safeCollector = new SafeCollector(continuation, context);
            if (!(block instanceof BaseContinuation)) {
               // Blocks that are not a BaseContinuation start through invokeUnintercepted and run
               // on the current thread at once.
               result = Intrinsics.invokeUnintercepted(block, t, safeCollector);
            } else {
               result = ((Function2) BinaryNode.asFunction(block, 2)).invoke(t, safeCollector);
            }
        } finally {
            // Runs whether the block returns, suspends or throws, so the state set by
            // updateContext never outlives this call.
            BaseConnection.restoreContext(context, g);
        }
        if (result == Intrinsics.getSuspendedMarker()) {
            Probes.probeSuspended(continuation);
        }
        return result;
    }

    public static Object withContextUndispatchedDefault(CoroutineContext context, Object t, Object obj, Function2 block, Continuation continuation, int i, Object obj2) {
        // Bit 4 of i replaces obj with the context's current state from
        // BaseConnection.contextState; obj2 is ignored.
        return withContextUndispatched(context, t, (i & 4) != 0 ? BaseConnection.contextState(context) : obj, block, continuation);
    }

    private static final FlowCollector wrapIfNeeded(FlowCollector collector, CoroutineContext context) {
         // A SafeFlow is returned as is; every other collector is wrapped in a
         // ContextPreservingFlow bound to context.
         if (!(collector instanceof SafeFlow)) {
            return new ContextPreservingFlow(collector, context);
         }
        return collector;
    }
}
