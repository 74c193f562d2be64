/*
 * Tags a numeric value with a hexadecimal display format and leaves the formatting itself to
 * NumberUtil.withFormat. When the argument is already a Value, simplification and the derive hook
 * return the formatted value directly. Otherwise they rebuild a hex node around the argument.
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
 * Formats a constant as hexadecimal number.
 */
public class HexFunction extends UnaryFunction {

    public HexFunction(Expression argument) {
        super("hex", argument);
    }

    public HexFunction(Expression argument, Annotation annotations) {
        super("hex", argument, annotations);
    }

    @Override
    protected Expression wrap(Expression arg) {
        return new HexFunction(arg);
    }

    @Override
    protected Value apply(Value argument) {
        return NumberUtil.withFormat(argument, DisplaySettings.NumberFormat.HEXADECIMAL);
    }

    @Override
    protected Expression derive(Expression arg) {
        if (arg instanceof Value) return apply((Value) arg);
        return new HexFunction(arg);
    }

    @Override
    protected LimitValue evaluateInterval(LimitValue limit, LimitPoint point) {
        return new LimitValue(apply(limit.getValue()));
    }

    @Override
    protected Expression simplifyArgument(Expression arg) {
        if (arg instanceof Value) return apply((Value) arg);
        return new HexFunction(arg);
    }
}
