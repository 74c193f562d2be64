/*
 * Represents a definite integral as a node in the expression tree, holding the integrand as its
 * argument plus the bound variable and two bound expressions. Text output, substitution,
 * simplification and structural comparison all carry these four parts along, and rebuilding
 * methods return a fresh Integral rather than changing this one. Evaluation is numeric: the
 * integrand is sampled by binding the variable to each real x in a private Evaluation layered over
 * the caller's context, and those samples feed a Legendre integrator. Symbolic application,
 * derivation and interval evaluation are not supported and throw CalcException.
 */
package limit;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.Group;
import expr.UnaryFunction;

import app.math.Constants;
import app.math.Decimal;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;

import base.Equatable;

import org.apache.commons.math3.analysis.UnivariateFunction;


import eval.Evaluation;

import meta.Annotation;

import java.math.BigDecimal;
import lombok.SneakyThrows;

public class Integral extends UnaryFunction {
	
	/**
	 * The integration variable is bound inside the argument, so substitutions for it must not
	 * reach the integrand.
	 */
	private Variable variable;
	private Expression lowerBound, upperBound;
	
	public Integral(Expression s, Variable variable, Expression lowerBound, Expression upperBound) {
		super("int", s);
		this.variable = variable;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	
	public Integral(Expression s, Variable variable, Expression lowerBound, Expression upperBound, Annotation a) {
		super("int", s, a);
		this.variable = variable;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	@Override
	public String toText(boolean ascii) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("int[");
		buffer.append(lowerBound.toText(ascii));
		buffer.append(",");
		buffer.append(upperBound.toText(ascii));
		buffer.append("]");
		// A Group already prints its own brackets, so only other arguments get explicit
		// parentheses; this avoids doubled brackets.
		if (argument instanceof Group) {
			buffer.append(argument.toText(ascii));
		} else {
			buffer.append("(");
			buffer.append(argument.toText(ascii));
			buffer.append(")");
		}
		buffer.append("d");
		buffer.append(variable.toText(ascii));
		return buffer.toString();
	}

	@Override
	public int precedence() {
		return 150;
	}

	@Override
	protected Expression wrap(Expression e) {
		return new Integral(e, variable, lowerBound, upperBound);
	}

	public Expression getLowerBound() {
		return lowerBound;
	}

	@Override
	public Annotation getAnnotation() {
		return annotation;
	}
	
	public Expression getUpperBound() {
		return upperBound;
	}

	public Variable getVariable() {
		return variable;
	}

	@Override
	public Expression substitute(Variable v, Node n) {
		// When the substituted variable is the integration variable, the integrand is left
		// untouched because the variable is bound there, but both bounds are still substituted.
		Expression sx = variable.isSameAs(v) ? argument : argument.substitute(v,  n);
		Expression b1 = lowerBound.substitute(v, n);
		Expression b2 = upperBound.substitute(v, n);
		// Reference checks detect that nothing changed, so the same instance is returned and no
		// new node is allocated.
		if (sx == argument && b1 == lowerBound && b2 == upperBound) {
			return this;
		} else {
			return new Integral(sx, variable, b1, b2);
		}
	}

	@Override
	@SneakyThrows
	public Expression simplify() {
		// SneakyThrows lets this checked CalcException escape a method whose signature does not
		// declare it.
		if (argument == null) {
			throw new CalcException();
		}
		Expression sx = argument.simplify();
		Expression b1 = lowerBound.simplify();
		Expression b2 = upperBound.simplify();
		return new Integral(sx, variable, b1, b2);
	}

	@Override
	protected boolean isSameAs(Equatable e) {
		if (e instanceof Integral) {
			Integral i0 = (Integral) e;
			return super.isSameAs(e)
					&& variable.isSameAs(i0.variable)
					&& lowerBound.isSameAs(i0.lowerBound)
					&& upperBound.isSameAs(i0.upperBound);
		} 
		return false;
	}

	@Override
	@SneakyThrows
	public Value evaluate(final CalcContext context) {
		Value a = lowerBound.evaluate(context);
		Value b = upperBound.evaluate(context);
		// Equal bounds give zero at once, without building the integrator.
		if (a.isEqualTo(b)) {
			return Constants.ZERO;
		}
		// One deadline covers the whole integration, and every sample is checked against it.
		long timeout = System.currentTimeMillis() + 5000L;
		LegendreIntegrator finder = new LegendreIntegrator(5, 5e-7, 5e-16, 3, 100);
		UnivariateFunction func = new UnivariateFunction() {
			private Evaluation evaluation = new Evaluation(context);
			@Override
			public double value(double x) {
				// This check sits outside the try block, so a cancellation reaches the caller as a
				// plain IllegalStateException rather than being wrapped as "Aborted".
				if (context.isChanged() || System.currentTimeMillis() > timeout) {
					throw new IllegalStateException("Cancelled");
				}
				try {
					evaluation.setVar(variable, new RealNumber(x));
					Value y = argument.evaluate(evaluation);
					return NumberUtil.toDouble(y);
				} catch (Exception e) {
					// Wrapping keeps the original exception as the cause, which lets the handler
					// below rethrow a CalcException raised while evaluating the integrand.
					throw new IllegalStateException("Aborted", e);
				}
			}
		};
		double a0 = NumberUtil.toDouble(a);
		double b0 = NumberUtil.toDouble(b);
		boolean inverse;
		double min, max;
		// The integrator is always given min <= max, and the sign is restored afterwards; for
		// example, bounds 3 to 1 are integrated over [1, 3] and the result is negated.
		if (a0 > b0) {
			min = b0;
			max = a0;
			inverse = true;
		} else {
			min = a0;
			max = b0;
			inverse = false;
		}
		try {
			double value = finder.integrate(10000000, func, min, max);
			if (inverse) {
				value = -value;
			}
			Decimal result = new Decimal(BigDecimal.valueOf(value), true);
			return result;
		} catch (RuntimeException e) {
			// A CalcException from the integrand is passed on unchanged.
			if (e.getCause() instanceof CalcException) {
				throw (CalcException) e.getCause();
			} else if (context.isChanged() || !(finder.lastError() < finder.lastAccuracy() * 10.0)) {
				throw new CalcException("Failed", e);
			} else {
				double value = finder.lastEstimate();
				if (inverse) {
					value = -value;
				}
				Decimal result = new Decimal(BigDecimal.valueOf(value), true);
				return result;				
			}
		}
	}

	@Override
	protected boolean isEquivalent(Equatable e) {
		if (e instanceof Integral) {
			Integral i0 = (Integral) e;
			return super.isEquivalent(e)
					&& variable.isEquivalent(i0.variable)
					&& lowerBound.isEquivalent(i0.lowerBound)
					&& upperBound.isEquivalent(i0.upperBound);
		} 
		return false;
	}

	@Override
	protected Value apply(Value x) throws CalcException {
		throw new CalcException();
	}

	@Override
	protected Expression derive(Expression x) throws CalcException {
		throw new CalcException();
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue v, LimitPoint p)
			throws CalcException {
		throw new CalcException();
	}

	@Override
	protected Expression simplifyArgument(Expression a) {
		return new Integral(a, variable, lowerBound, upperBound);
	}

	@Override
	public void appendTo(StringBuilder buffer, int level) {
		buffer.append("int[");
		lowerBound.appendTo(buffer, 11);
		buffer.append(",");
		upperBound.appendTo(buffer, 11);
		buffer.append("]");
		// Unlike toText, the argument is always parenthesized here, even when it is a Group.
		buffer.append("(");
		argument.appendTo(buffer, 0);
		buffer.append(")");
		buffer.append("d");
		variable.appendTo(buffer, 140);
	}

}
