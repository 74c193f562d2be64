package math.exception;

import u9.LocalizedFormats;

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
