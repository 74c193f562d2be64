/*
 * Re-tags a number with the binary display format through NumberUtil.withFormat, so the
 * presentation changes but not the value. Concrete values are converted at once when simplified,
 * derived or taken as a limit; any other argument is rewrapped in a new BinaryFunction.
 */
package expr;

import app.config.DisplaySettings;
import app.math.NumberUtil;
import app.math.Value;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class BinaryFunction extends UnaryFunction {

	public BinaryFunction(Expression a) {
		super("bin", a);
	}

	public BinaryFunction(Expression k, Annotation context) {
		super("bin", k, context);
	}

	@Override
	protected Expression wrap(Expression a) {
		return new BinaryFunction(a);
	}

	@Override
	protected Value apply(Value v) {
		return NumberUtil.withFormat(v, DisplaySettings.NumberFormat.BINARY);
	}

	@Override
	protected Expression derive(Expression e) {
		if (e instanceof Value)
			return apply((Value) e);
		return new BinaryFunction(e);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue lv, LimitPoint point) {
		Value v = lv.getValue();
		// Built from the formatted value alone; the limit point is not consulted.
		return new LimitValue(apply(v));
	}

	@Override
	protected Expression simplifyArgument(Expression e) {
		if (e instanceof Value)
			return apply((Value) e);
		return new BinaryFunction(e);
	}
}
