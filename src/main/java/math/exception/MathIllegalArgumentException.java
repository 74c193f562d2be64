package math.exception;

import u9.ExceptionContext;
import u9.Localizable;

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
