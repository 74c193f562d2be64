/*
 * Abstract base for argument exceptions about fields, with constructors for a message alone or a
 * message with its cause.
 */
package reflect.field;

/**
 * Field argument exception.
 *
 */
public abstract class FieldArgumentException extends IllegalArgumentException {

    public FieldArgumentException(String message) {
        super(message);
    }

    public FieldArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
