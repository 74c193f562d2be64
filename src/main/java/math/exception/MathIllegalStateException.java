/*
 * Base for illegal-state exceptions whose text comes from an ExceptionContext: constructors add a
 * localizable message to it, and both message getters read it back.
 */
package math.exception;

import org.apache.commons.math3.exception.util.ExceptionContext;
import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Base class for exceptions that are thrown when the internal state
 * is not coherent.
 */
public abstract class MathIllegalStateException extends IllegalStateException {
    /**
     * Set up by the field initializer before any constructor body runs, so addMessage calls here
     * and in subclass constructors find it.
     */
    private final ExceptionContext context = new ExceptionContext(this);

    public MathIllegalStateException() {
        this(LocalizedFormats.ILLEGAL_STATE);
    }

    public MathIllegalStateException(Localizable pattern, Object... args) {
        context.addMessage(pattern, args);
    }

    /**
     * Lets subclasses append further messages after the base constructor has run.
     */
    public ExceptionContext getContext() {
        return context;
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
