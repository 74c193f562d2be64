package math.exception;

import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Thrown when an illegal internal state is reached.
 */
public class InternalException extends MathIllegalStateException {
    public InternalException() {
        // Follows the ILLEGAL_STATE message added by the implicit super call.
        getContext().addMessage(LocalizedFormats.INTERNAL_ERROR, "https://issues.apache.org/jira/browse/MATH");
    }
}
