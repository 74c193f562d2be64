/*
 * Cube-root expression: a RootExpression with index three that prints itself as cbrt(...) in both
 * text forms.
 */
package expr;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import meta.Annotation;

public class Cbrt extends RootExpression {

	public Cbrt(Expression k) {
		super(k, Constants.THREE);
		this.name = "cbrt";
	}

	public Cbrt(Expression k, Annotation context) {
		super(k, Constants.THREE, context);
		this.name = "cbrt";
	}

	@Override
	public String toText(boolean fullText) {
		return "cbrt(" + argument.toText(fullText) + ")";
	}

	@Override
	protected Value computeRoot(Value v, CalcContext context) {
		// Any real interval, negative ones included, goes through Math.cbrt to a double, so -8
		// gives -2.0; other values fall back to the parent's root computation.
		if (v instanceof Interval) {
			double x = NumberUtil.toDouble(v);
			double ans = Math.cbrt(x);
			return new RealNumber(ans);
		}
		return super.computeRoot(v, context);
	}

	@Override
	public void appendTo(final StringBuilder s, final int prec) {
		s.append("cbrt(");
		argument.appendTo(s, 0);
		s.append(")");
	}
}
