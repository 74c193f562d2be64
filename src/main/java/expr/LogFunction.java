/*
 * Models a logarithm of an argument to a base, which is ten by default. Numeric results come from
 * apply. apply divides a natural or decimal logarithm by the cached lnBase and returns complex
 * values for negative or complex inputs. For a non-constant base, evaluate must compute lnBase
 * before super.evaluate reaches apply. simplify folds log of one, and exact integer powers of an
 * integer base, to constants. derivative picks a form according to which of argument and base
 * vary. evaluateInterval uses a quotient of natural logs when the base is not a positive constant.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcError;
import calc.CalcException;
import calc.EqualNumeric;
import calc.Node;
import calc.Solver;
import calc.Variable;
import base.Equatable;
import interval.model.SpecialConstants;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Annotation;

public class LogFunction extends UnaryFunction implements Solver {

  /**
   * base holds the base expression. lnBase caches the natural log of the base; it is the divisor
   * in computeLog and in the imaginary parts built by apply.
   */
  protected Expression base;
  protected double lnBase;

  public final static Constants TEN = new Constants(10L);
  private static final double LN_TEN = Math.log(10.0);

  public LogFunction(Expression ln, Expression base) {
	this(ln, base, null);
  }

  public LogFunction(Expression ln, Expression base, Annotation annotations) {
	super("log", ln, annotations);
	this.base = base;
	// lnBase is set here only when the base is already an Interval. Otherwise it stays 0.0 until
	// evaluate computes it.
	if (base instanceof Interval)
	  this.lnBase = Math.log(NumberUtil.toDouble((Interval) base));

	// The name stays "log" only when the base is the TEN instance itself, because this is a
	// reference comparison. Any other base, including a separate constant ten, is shown as
	// "log[base]".
	if (base instanceof Constants) {
	  if (base != TEN)
		name = "log[" + base + "]";
	} else
	  name = "log[" + base + "]";
  }

  public LogFunction(Expression ln, Annotation annotations) {
	super("log", ln, annotations);
	this.base = TEN;
	this.lnBase = LN_TEN;
  }

  protected Expression wrap(Expression expr) {
	return new LogFunction(expr, base);
  }

  public Expression getBase() {
	return base;
  }

  /**
   * Near one, |z − 1| < 0.01, the method uses log1p on z − 1 for accuracy; z = 1.005 becomes
   * log1p(0.005). Otherwise, a base equivalent to ten returns log10(z) directly, skipping the
   * division by lnBase. All other bases return ln(z) / lnBase. The log1p path always divides by
   * lnBase.
   */
  protected double computeLog(Interval gz, double lnBase) {
	double z = NumberUtil.toDouble(gz);
	double result;
	if (Math.abs(z - 1.0) < 0.01)
	  result = Math.log1p(NumberUtil.toDouble(gz.subtract(Constants.ONE)));
	else
	if (base.isEquivalent(TEN))
	  return Math.log10(z);
	else
	  result = Math.log(z);
	return result / lnBase;
  }

  public Expression substitute(Variable v, Node z) {
	Expression arg = argument.substitute(v, z);
	Expression lnBase = base.substitute(v, z);
	// Returns this when both substitutions return the same references, so no new node is made. The
	// rebuilt node uses the two-argument constructor and carries no annotations.
	if (arg == argument && lnBase == base)
	  return this;
	return new LogFunction(arg, lnBase);
  }

  @SneakyThrows
  public Expression simplify() {
	if (argument == null) {
	  throw new CalcException();
	}
	Expression arg = argument.simplify();
	Expression base = this.base.simplify();

	// Folding is attempted only when the base is a positive Interval other than one and the
	// argument is a Value. In every other case the code falls through to the symbolic node.
	if (base instanceof Interval && ((Interval) base).getSignum() > 0 &&
		!((Interval) base).isSame(Constants.ONE) &&
		arg instanceof Value) {

	  if (NumberUtil.isOne(arg))
		return Constants.ZERO;

	  // exact result when the argument is an integer power of the base
	  if (NumberUtil.isInteger(arg) && NumberUtil.isInteger(base)) {
		Constants argInteger = NumberUtil.toInteger(arg);
		Interval i = argInteger;
		if (argInteger.getSignum() > 0) {
		  Constants baseInteger = NumberUtil.toInteger(base);
		  long n = 1;
		  // Repeatedly divides by the base while the quotient is still a Constants, and returns
		  // the number of divisions once it reaches one. For log[2](8): 8 → 4 → 2 → 1, n ends at 4
		  // and the result is 3. If a division gives anything other than a Constants, the loop
		  // ends and the log stays symbolic.
		  while (i instanceof Constants)
			if (i.isSame(Constants.ONE))
			  return new Constants(n - 1);
			else {
			  i = i.divide(baseInteger);
			  n++;
			}
		}
	  }
	}
	return new LogFunction(arg, base);
  }

  protected boolean isSameAs(Equatable other) {
	return other instanceof LogFunction &&
		super.isSameAs(other) &&
		base.isSameAs(((LogFunction) other).getBase());
  }

  @SneakyThrows
  public Value evaluate(CalcContext context) {
	// For a non-Interval base, the base is evaluated on each call and its natural log is stored in
	// lnBase, which apply then reads. A non-Interval or non-positive result raises "Invalid base".
	// An Interval base, which includes Constants such as TEN, only has its sign checked, because
	// the constructor already set lnBase.
	if (!(this.base instanceof Interval)) {
	  Value base = this.base.evaluate(context);
	  if (base instanceof Interval) {
		double lnBase = NumberUtil.toDouble((Interval) base);
		if (lnBase <= 0.0)
		  throw new CalcException("Invalid base: " + this.base);

		this.lnBase = Math.log(lnBase);
	  } else
		throw new CalcException("Invalid base: " + this.base);
	}
	else
	if (((Interval) this.base).getSignum() <= 0)
	  throw new CalcException("Invalid base: " + this.base);

	return super.evaluate(context);
  }

  public EqualNumeric solveFor(Expression name) {
	return new EqualNumeric(argument, new Power2(base, name));
  }

  protected boolean isEquivalent(Equatable other) {
	return other instanceof LogFunction &&
		super.isEquivalent(other) &&
		base.isEquivalent(((LogFunction) other).getBase());
  }

  protected Value apply(Value x) {
	// A complex input uses polar form. The real part is computeLog of the modulus and the
	// imaginary part is theta / lnBase. A negative real x takes the log of −x and adds π / lnBase
	// as the imaginary part: base ten and −100 give 2 + 1.364i. Magnitudes below 1e-14 are snapped
	// to zero.
	if (x instanceof ComplexValue) {
	  // log
	  ComplexValue gz = (ComplexValue) x;
	  double a = NumberUtil.toDouble(gz.getReal());
	  double b = NumberUtil.toDouble(gz.getImag());
	  double r = Math.hypot(a, b);
	  double theta = Math.atan2(b, a);
	  double y = computeLog(new RealNumber(r), lnBase);
	  return new ComplexValue(new RealNumber(Math.abs(y) < 1e-14 ? 0.0 : y), new RealNumber(theta / lnBase));
	}
	else
	if (x.getSignum() < 0) {
	  // noncomplex, negative values
	  double v;
	  v = Math.abs(v = computeLog((Interval) x.negate(), lnBase)) < 1e-14 ? 0.0 : v;
	  return new ComplexValue(new RealNumber(v), new RealNumber(Math.PI / lnBase));
	}
	else {
	  double v = computeLog((Interval) x, lnBase);
	  return new RealNumber(Math.abs(v) < 1e-14 ? 0.0 : v);
	}
  }

  protected Expression derive(Expression x) throws CalcException {
	throw new CalcException();
  }

  public EqualNumeric getSolution() {
	return new EqualNumeric(argument, SpecialConstants.EMPTY);
  }

  protected LimitValue evaluateInterval(LimitValue range, LimitPoint point) throws CalcException {
	// A zero argument approached from the right gives negative infinity divided by lnBase, which
	// becomes positive infinity for bases below one. Any other approach to zero gives NAN.
	if (NumberUtil.isZero(range.getValue())) {
	  if (fromRight(point))
		return new LimitValue(new RealNumber(Double.NEGATIVE_INFINITY / lnBase));
	  else
		return LimitValue.NAN;
	}
	return new LimitValue(apply(range.getValue()));
  }

  protected Expression simplifyArgument(Expression arg) {
	throw new CalcError("Do not call");
  }

  @SneakyThrows
  public Expression derivative(Variable v) {
	if (argument == null) {
	  throw new CalcException();
	}
	Expression argDerivative = argument.derivative(v);
	Expression baseDerivative = base.derivative(v);
	LnFunction lnBase = new LnFunction(base);
	// If the base does not vary, the result pairs f′ with f·ln(base), or is zero when the argument
	// is also constant. If the base varies, the denominator is ln(base) squared, and the numerator
	// depends on whether the argument varies.
	if (NumberUtil.isZero(baseDerivative)) {
	  // log(f(x), c1)
	  if (NumberUtil.isZero(argDerivative))
		return Constants.ZERO;
	  else
		return new Power(argDerivative, new Product(argument, lnBase));


	} else {
	  Power2 denominator = new Power2(lnBase, Constants.TWO);
	  Product numeratorTerm2 =
		  new Product(new LnFunction(argument), new Power(baseDerivative, base));
	  if (NumberUtil.isZero(argDerivative))
		// log(c1, f(x))
		return new Power(new Negate(numeratorTerm2), denominator);
	  else {
		// log(f(x), f(x))
		Product numeratorTerm1 =
			new Product(new Power(argDerivative, argument), lnBase);
		return new Power(new Subtract(numeratorTerm1, numeratorTerm2), denominator);
	  }

	}
  }

  public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
	LimitValue range = argument.evaluateInterval(point);
	// Only a positive constant base goes through the direct path, which reuses the cached lnBase.
	if (base instanceof Interval && ((Interval) base).getSignum() > 0)
	  return evaluateInterval(range, point);
	else {
	  //  log(f(a), g(b)) = ln(f(a)) / ln(g(b))
	  LnFunction numerator = new LnFunction(argument);
	  LnFunction denominator = new LnFunction(base);
	  Power result = new Power(numerator, denominator);
	  return result.evaluateInterval(point);
	}

  }
}
