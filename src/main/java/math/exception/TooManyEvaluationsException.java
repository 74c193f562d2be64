package math.exception;

import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Exception to be thrown when the maximal number of evaluations is exceeded.
 *
 */
public class TooManyEvaluationsException extends MaxCountExceededException {
    public TooManyEvaluationsException(Number max) {
        super(max);
        // EVALUATIONS is appended after the max count message.
        getContext().addMessage(LocalizedFormats.EVALUATIONS);
    }
}
