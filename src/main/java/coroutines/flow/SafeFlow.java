package coroutines.flow;

import channels.SendChannel;
import core.Unit;
import coroutines.Continuation;
import flowapi.FlowCollector;
import intrinsics.Intrinsics;

public final class SafeFlow implements FlowCollector {
    private final SendChannel flow;

    public SafeFlow(SendChannel sendChannel) {
        this.flow = sendChannel;
    }

    @Override
    public Object emit(Object t, Continuation continuation) {
        Object result = this.flow.send(t, continuation);
        // Any send result other than the suspend marker becomes Unit, so emit returns only the
        // marker or Unit.
        return result == Intrinsics.getSuspendedMarker() ? result : Unit.INSTANCE;
    }
}
