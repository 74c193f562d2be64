/*
 * Flow collector that sends each emitted value into a SendChannel. It passes the suspended marker
 * through so the emitter suspends along with the send, and reports Unit otherwise.
 * FlowKt.wrapIfNeeded leaves collectors of this type unwrapped.
 */
package coroutines.flow;

import kotlinx.coroutines.channels.SendChannel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SafeFlow implements FlowCollector {
    private final SendChannel flow;

    public SafeFlow(SendChannel sendChannel) {
        this.flow = sendChannel;
    }

    @Override
    public Object emit(Object t, Continuation continuation) {
        Object result = this.flow.send(t, continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
