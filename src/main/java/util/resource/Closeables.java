package util.resource;

import kotlin.ExceptionsKt;
import kotlin.jdk7.AutoCloseableKt;

public abstract class Closeables {

    /**
     * Closes the resource. When an exception is already being handled, a failure while closing is
     * added to it as suppressed instead of being thrown.
     */
    public static final void closeAndAddSuppressed(AutoCloseable f, Throwable exception) {
        if (f != null) {
            // With no pending exception, a close failure reaches the caller unchanged.
            if (exception == null) {
                AutoCloseableKt.closeFinally(f, null);
            } else {
                try {
                    AutoCloseableKt.closeFinally(f, null);
                } catch (Throwable closeException) {
                    // The pending exception stays primary and the close failure is only attached
                    // to it.
                    ExceptionsKt.addSuppressed(exception, closeException);
                }
            }
        }
    }
}
