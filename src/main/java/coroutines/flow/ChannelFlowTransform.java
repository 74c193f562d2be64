/*
 * Flow operator that collects its upstream straight into the given collector. It can rebuild
 * itself with a new context, capacity and overflow policy through create.
 */
package coroutines.flow;

import channels.BufferOverflow;
import core.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;
import coroutines.flow.Flow;
import flowapi.FlowCollector;
import intrinsics.Intrinsics;
import collections.builders.ConstructorMarker;

public final class ChannelFlowTransform extends FlowOperator {
    public ChannelFlowTransform(Flow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
    }

    public ChannelFlowTransform(Flow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int i, ConstructorMarker marker) {
        // Bits of i select defaults: 2 replaces context with EmptyContext, 4 replaces capacity
        // with -3, and 8 replaces the overflow policy with SUSPEND. For example, i = 6 keeps only
        // onBufferOverflow.
        this(flow, (i & 2) != 0 ? EmptyContext.INSTANCE : context, (i & 4) != 0 ? -3 : capacity, (i & 8) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
    }

    @Override
    protected Object flowCollect(FlowCollector flowCollector, Continuation continuation) {
        Object b = this.upstream.collect(flowCollector, continuation);
        // A suspended marker is passed back untouched so the caller suspends; any other result
        // means collection finished and is reported as Unit.
        return b == Intrinsics.getSuspendedMarker() ? b : Unit.INSTANCE;
    }

    @Override
    protected ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return new ChannelFlowTransform(this.upstream, context, capacity, onBufferOverflow);
    }
}
