package util.resource;

import errors.Throwables;
import io.CloseUtils;

public abstract class Closeables {

    /**
     * Closes the resource. When an exception is already being handled, a failure while closing is
     * added to it as suppressed instead of being thrown.
     */
    public static final void closeAndAddSuppressed(AutoCloseable f, Throwable exception) {
        if (f != null) {
            // With no pending exception, a close failure reaches the caller unchanged.
            if (exception == null) {
                CloseUtils.close(f);
            } else {
                try {
                    CloseUtils.close(f);
                } catch (Throwable closeException) {
                    // The pending exception stays primary and the close failure is only attached
                    // to it.
                    Throwables.addSuppressed(exception, closeException);
                }
            }
        }
    }
}
