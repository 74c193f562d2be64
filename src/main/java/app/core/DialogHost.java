package app.core;

/**
 * What the error dialog shows and reports: a message, or the expression that failed with its throwable.
 */
public class DialogHost {
    public final String expression;
    public final Throwable throwable;
    private final String message;

    public DialogHost(String message) {
        this.message = message;
        this.expression = null;
        this.throwable = null;
    }

    public DialogHost(String expression, Throwable throwable) {
        this.message = String.valueOf(throwable);
        this.expression = expression;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return message;
    }
}
