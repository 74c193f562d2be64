/*
 * Argument exception whose first message argument is the offending number, which it also keeps;
 * ZERO is shared with subclasses.
 */
package math.exception;

import org.apache.commons.math3.exception.util.Localizable;

public abstract class MathNumberException extends MathIllegalArgumentException {
    protected static final Integer ZERO = 0;
    private final Number value;

    protected MathNumberException(Localizable pattern, Number value, Object... args) {
        super(pattern, value, args);
        this.value = value;
    }
}
