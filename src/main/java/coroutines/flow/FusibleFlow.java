/*
 * Contract for flows that can merge a new context, buffer capacity and overflow policy into
 * themselves through fuse.
 */
package coroutines.flow;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.Flow;

public interface FusibleFlow extends Flow {
    Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    abstract class DefaultImpls {
        public static Flow fuse(FusibleFlow flowKt, CoroutineContext context, int i, BufferOverflow onBufferOverflow, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // Bit 1 of i2 defaults context to EmptyCoroutineContext, bit 2 defaults capacity to -3
            // and bit 4 defaults the policy to SUSPEND. A non-null obj is refused above.
            return flowKt.fuse((i2 & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (i2 & 2) != 0 ? -3 : i, (i2 & 4) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
        }
    }
}
