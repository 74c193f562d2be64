package math.exception;

import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Exception to be thrown when a {@code null} argument is found.
 * It is a subclass of {@link IllegalArgumentException}.
 *
 */
public class NullArgumentException
        extends MathIllegalArgumentException {

    public NullArgumentException() {
        // Uses NULL_NOT_ALLOWED with no arguments; the other constructor supplies both.
        this(LocalizedFormats.NULL_NOT_ALLOWED);
    }

    public NullArgumentException(Localizable pattern, Object... arguments) {
        super(pattern, arguments);
    }
}
