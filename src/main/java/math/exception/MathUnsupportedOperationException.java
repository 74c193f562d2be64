/*
 * Unsupported-operation exception whose messages live in an ExceptionContext: constructors add a
 * localizable pattern with arguments, and getMessage and getLocalizedMessage return the context's
 * rendering. The no-argument form uses the generic unsupported-operation pattern.
 */
package math.exception;

import org.apache.commons.math3.exception.util.ExceptionContext;
import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Base class for exceptions that are thrown when a requested operation
 * is not supported.
 */
public class MathUnsupportedOperationException extends UnsupportedOperationException {
    /**
     * Created per instance before the constructor body adds to it.
     */
    private final ExceptionContext context = new ExceptionContext(this);

    public MathUnsupportedOperationException() {
        this(LocalizedFormats.UNSUPPORTED_OPERATION);
    }

    public MathUnsupportedOperationException(Localizable pattern, Object... arguments) {
        context.addMessage(pattern, arguments);
    }

    @Override
    public String getLocalizedMessage() {
        return context.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return context.getMessage();
    }
}
