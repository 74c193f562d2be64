/*
 * Tags a numeric value with an octal display format and leaves the formatting itself to
 * NumberUtil.withFormat. When the argument is already a Value, simplification and the derive hook
 * return the formatted value directly. Otherwise they rebuild an oct node around the argument.
 * Interval evaluation formats the value of the limit.
 */
package expr;

import app.config.DisplaySettings;
import limit.LimitPoint;
import limit.LimitValue;
import app.math.NumberUtil;
import app.math.Value;
import meta.Annotation;

/**
 * Formats a constant as octal number.
 */
public class OctFunction extends UnaryFunction {

    public OctFunction(Expression argument) {
        super("oct", argument);
    }

    public OctFunction(Expression argument, Annotation annotations) {
        super("oct", argument, annotations);
    }

    @Override
    protected Expression wrap(Expression arg) {
        return new OctFunction(arg);
    }

    @Override
    protected Value apply(Value argument) {
        return NumberUtil.withFormat(argument, DisplaySettings.NumberFormat.OCTAL);
    }

    @Override
    protected Expression derive(Expression arg) {
        if (arg instanceof Value) return apply((Value) arg);
        return new OctFunction(arg);
    }

    @Override
    protected LimitValue evaluateInterval(LimitValue limit, LimitPoint point) {
        // Applies only the display format, so the value of the limit passes through unchanged in
        // magnitude.
        return new LimitValue(apply(limit.getValue()));
    }

    @Override
    protected Expression simplifyArgument(Expression arg) {
        if (arg instanceof Value) return apply((Value) arg);
        return new OctFunction(arg);
    }
}
