/*
 * Marks an expression as measured in degrees, shown as a postfix marker, and converts it by
 * multiplying by DEGREE_TO_RADIANS. simplify hands the operand to DEGREE_VISITOR. It simplifies
 * the operand, turns a plain Interval into a default-unit Angle, sends any other Value through
 * DEGREE_CONVERTER, and rewraps a non-Value result in a new Degree. evaluate and combineRange also
 * go through DEGREE_CONVERTER. toText and appendTo print the operand, bracketed when it binds
 * looser than this node, followed by the degree marker.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.Node;
import base.UnaryOperation;
import angle.AngleUnit;
import angle.Angle;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Settings;
import support.Symbols;

public class Degree extends BinaryOperation {
	public static final RealNumber DEGREE_TO_RADIANS = new RealNumber(0.017453292519943295);

	/**
	 * Both overrides multiply by the same DEGREE_TO_RADIANS factor, so rational and integer inputs
	 * scale identically.
	 */
	public static final ValueMapper DEGREE_CONVERTER = new ValueMapper() {
		@Override
		public Value mapRational(final ComplexValue rational) {
			return DEGREE_TO_RADIANS.multiply(rational);
		}

		@Override
		public Value mapInteger(final Interval integer) {
			return DEGREE_TO_RADIANS.multiply(integer);
		}
	};

	public static final UnaryOperation.SimplifyMapper DEGREE_VISITOR = new UnaryOperation.SimplifyMapper() {
		@Override
		public Node map(final Node argument) {
			return this.mapExpression((Expression) argument);
		}

		// The operand is simplified first so that a numeric operand can collapse to a single Value
		// before the unit decision is made.
		public Expression mapExpression(final Expression argument) {
			final Expression simplified = argument.simplify();
			if (simplified instanceof Value) {
				// A plain Interval is kept in degrees as an Angle with default units. A
				// Angle or any other Value goes through the radian converter.
				if ((simplified instanceof Interval) && !(simplified instanceof Angle)) {
					return new Angle((Interval) simplified, AngleUnit.DEFAULT);
				}
				return Degree.DEGREE_CONVERTER.mapValue((Value) simplified);
			}

			// A symbolic operand stays under a Degree, so the conversion still happens when it is
			// later evaluated.
			return new Degree(simplified);
		}
	};

	public Degree(final Expression operand) {
		super(operand);
	}

	public Degree(final Expression operand, final Settings settings) {
		super(operand, settings);
	}

	@Override
	public String toText(final boolean pretty) {
		final StringBuilder builder = new StringBuilder();
		// Operands that bind at least as tightly as this node print bare; looser ones, such as a
		// sum, get brackets so the marker applies to the whole operand.
		if (((Expression) this.operand).precedence() >= this.precedence()) {
			builder.append(((Expression) this.operand).toText(pretty));
		} else {
			builder.append("(");
			builder.append(((Expression) this.operand).toText(pretty));
			builder.append(")");
		}

		// Plain text uses the word deg after a space instead of the degree symbol.
		return builder.append(pretty ? Symbols.DEGREE.text() : " deg").toString();
	}

	@Override
	protected Expression simplifyOperand(final Expression argument) {
		// A zero operand is zero in any unit, so the marker is dropped.
		if (NumberUtil.isZero(argument)) {
			return Constants.ZERO;
		}

		return new Degree(argument);
	}

	@Override
	protected LimitValue combineRange(final LimitValue limit, final LimitPoint point) {
		return new LimitValue(Degree.DEGREE_CONVERTER.mapValue(limit.getValue()));
	}

	@Override
	protected Expression rebuild(final Expression argument) {
		return new Degree(argument);
	}

	@Override
	public Expression simplify() {
		return (Expression) Degree.DEGREE_VISITOR.map((Expression) this.operand);
	}

	@Override
	public Value evaluate(final CalcContext context) {
		// Evaluation always yields radians, as a radian Angle so that trig functions do not convert
		// it again.
		Value v = Degree.DEGREE_CONVERTER.mapNumber((Expression) this.operand, context);
		// Results that are not an Interval, such as complex values, come back without an Angle
		// wrapper.
		return v instanceof Interval ? new Angle((Interval) v, AngleUnit.RADIAN) : v;
	}

	@Override
	public String getOperator() {
		return "deg";
	}

	@Override
	public boolean isPrefix() {
		return false;
	}

	@Override
	public void appendTo(final StringBuilder builder, final int minPrecedence) {
		final int ownPrecedence = this.precedence();
		// Passing this node's precedence down lets the operand handle its own inner grouping. The
		// bracketed branch passes 0 because the brackets already group everything inside.
		if (((Expression) this.operand).precedence() >= ownPrecedence) {
			((Expression) this.operand).appendTo(builder, ownPrecedence);
		} else {
			builder.append("(");
			((Expression) this.operand).appendTo(builder, 0);
			builder.append(")");
		}

		builder.append(Symbols.DEGREE.text());
	}
}
