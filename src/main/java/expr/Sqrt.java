/*
 * Square-root expression: a RootExpression with index two, printed as sqrt(...). Non-negative real
 * intervals are computed directly with Math.sqrt; negatives and other values go to the parent's
 * root computation.
 */
package expr;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import meta.Annotation;

public class Sqrt extends RootExpression {

	/**
	 * Both shared instances have index two; TWO and THREE are their arguments, so they stand for
	 * sqrt(2) and sqrt(3).
	 */
	public static final Sqrt sqrtStandard = new Sqrt(Constants.TWO);
	public static final Sqrt sqrtAlternate = new Sqrt(Constants.THREE);

	public Sqrt(Expression arg) {
		super(arg, Constants.TWO);
		this.name = "sqrt";
	}

	public Sqrt(Expression arg, Annotation context) {
		super(arg, Constants.TWO, context);
		this.name = "sqrt";
	}

	@Override
	public String toText(boolean fullText) {
		return "sqrt(" + argument.toText(fullText) + ")";
	}

	@Override
	protected Value computeRoot(Value v, CalcContext context) {
		if (v instanceof Interval && v.getSignum() >= 0) {
			double x = NumberUtil.toDouble(v);
			double ans = Math.sqrt(x);
			return new RealNumber(ans);
		}
		return super.computeRoot(v, context);
	}

	@Override
	public void appendTo(final StringBuilder s, final int prec) {
		s.append("sqrt(");
		argument.appendTo(s, 0);
		s.append(")");
	}
}
