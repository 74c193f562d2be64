package math.exception;

import org.apache.commons.math3.exception.util.ExceptionContext;
import org.apache.commons.math3.exception.util.Localizable;

/**
 * Base class for exceptions that are thrown when an argument to a method
 * does not meet the method's specification.
 */
public abstract class MathIllegalArgumentException extends IllegalArgumentException {
    /**
     * Built before the constructor body runs; both message getters use only this context, filled
     * from pattern and args.
     */
    private final ExceptionContext context = new ExceptionContext(this);

    public MathIllegalArgumentException(Localizable pattern, Object... args) {
        context.addMessage(pattern, args);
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
