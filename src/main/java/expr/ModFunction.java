/*
 * Computes mod of two argument expressions. For a nonzero divisor x, each numeric path maps the
 * result into [0, |x|). The path is chosen by representation: exact BigInteger for integer
 * constants, BigDecimal, rational, or double. evaluate evaluates both arguments and calls
 * computeMod. simplify folds to a value only when every simplified argument is a Constants.
 * evaluateInterval reuses computeMod and adds one-sided handling when the remainder at the point
 * is zero.
 */
package expr;

import app.math.Constants;
import app.math.Decimal;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import base.FunctionBase;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Annotation;

public class ModFunction extends FunctionBase implements Expression {
  
  public ModFunction(List arguments) {
	super("mod", arguments);
  }

  public ModFunction(List arguments, Annotation annotations) {
	super("mod", arguments, annotations);
  }
  
  protected static Value modDouble(double z, double x) {
	double result = z % x;
	// Java % keeps the sign of the dividend, so −7 % 3 is −1. Adding |x| shifts it to 2.
	return new RealNumber(result < 0.0 ? result + Math.abs(x) : result);
  }

  protected static Value modDecimal(BigDecimal z, BigDecimal x) {
	BigDecimal result = z.remainder(x);
	return new Decimal(result.signum() < 0 ? result.add(x.abs()) : result);
  }

  protected static Value modBigInteger(BigInteger z, BigInteger x) {
	// BigInteger.mod needs a positive modulus, so a negative divisor is negated first; mod(7, −3)
	// gives 1. A zero divisor never reaches this line because computeMod rejects it.
	BigInteger result = z.mod(x.signum() < 0 ? x.negate() : x);
	return new Constants(result);
  }

  @SneakyThrows
  protected static Value modRational(RationalNumber z, RationalNumber x) {
	Value rq = z.divide(x);
	// An integer quotient means x divides z exactly, so the remainder is zero.
	if (rq instanceof Constants)
	  return Constants.ZERO;

	if (rq instanceof RationalNumber) {
	  RationalNumber q = (RationalNumber) rq;
	  BigInteger n = q.getNumerator();
	  BigInteger d = q.getDenominator();
	  // BigInteger.divide truncates toward zero. Example: z = −7/2, x = 3/2 gives q = −7/3 and qi
	  // = −2. Then r = −7/2 + 3 = −1/2, which is negative, so 3/2 is added and the result is 1.
	  BigInteger qi = n.divide(d);
	  Value r = z.subtract(x.multiply(new Constants(qi)));
	  if (r.getSignum() < 0)
		r = r.add(x.getSignum() < 0 ? x.negate() : x);

	  return r;
	} else
	  throw new CalcException("Unexpected");
  }  


  public Expression substitute(Variable v, Node arg) {
	List newSubs = new ArrayList(args.size());
	for (Iterator i = args.iterator(); i.hasNext();)
	  newSubs.add(((Expression) i.next()).substitute(v, arg));
	return new ModFunction(newSubs);
  }
  
  @SneakyThrows
  public Expression simplify() {
	if (args == null)
	  throw new CalcException();
	
	List newSubs = new ArrayList(args.size());
	boolean allNumbers = true;
	for (Iterator i = args.iterator(); i.hasNext();) {
	  Expression expr = (Expression) i.next();
	  expr = expr.simplify();
	  allNumbers &= expr instanceof Constants;
	  newSubs.add(expr);
	}
	ModFunction result = new ModFunction(newSubs);
	if (allNumbers)
	  return result.evaluate(null);
	else
	  return result;
  }
  
  @SneakyThrows
  public Value evaluate(CalcContext ic) {
	if (args == null || args.size() != 2)
	  throw new CalcException();
	
	List newSubs = new ArrayList(this.args.size());
	for (Iterator i = this.args.iterator(); i.hasNext();) {
	  Expression expr = (Expression) i.next();
	  newSubs.add(expr.evaluate(ic));
	}
	Value z = (Value) newSubs.get(0);
	Value x = (Value) newSubs.get(1);
	return computeMod(z, x);
  }

  protected Value computeMod(Value z, Value x) throws CalcException {
	// The zero-divisor check comes before any dispatch, so none of the mod helpers receive a zero
	// divisor.
	if (x.getSignum() == 0)
	  throw new CalcException("Zero divisor");
	
	if (z instanceof Constants && x instanceof Constants)
	  return modBigInteger(((Constants) z).toBigInteger(), ((Constants) x).toBigInteger());
	
	// The branches below dispatch on the kinds returned by these two wrap calls. If the dividend
	// is a Decimal and the divisor is rational, the dividend is converted to a rational so the
	// remainder stays exact.
	Value decZ = x.wrap(z);
	Value decX = decZ.wrap(x);    
	if (decZ instanceof Decimal)
	  if (decX instanceof RationalNumber) {
		RationalNumber rz = NumberUtil.toRational((Decimal) decZ);
		return modRational(rz, (RationalNumber) decX);
	  } else
		return modDecimal(((Decimal) decZ).toBigDecimal(), ((Decimal) decX).toBigDecimal());
	else
	if (decZ instanceof RealNumber) {
	  double dz = ((RealNumber) decZ).doubleValue();
	  return modDouble(dz, ((RealNumber) decX).doubleValue());
	}
	
	if (!(decZ instanceof RationalNumber))
	  throw new CalcException("Expected real args");
	
	RationalNumber rz = (RationalNumber) decZ;
	
	// A Decimal divisor is converted to a rational here, so modRational always receives two
	// rationals.
	RationalNumber rx = (decX instanceof Decimal) ? NumberUtil.toRational((Decimal) decX) : (RationalNumber) decX;
	return modRational(rz, rx);
  }  
  
  public Node.NodeType type() {
	return Node.NodeType.Number;
  }
  
  /**{@inheritDoc}*/
  @SneakyThrows
  public Expression derivative(Variable v) {
	throw new CalcException("Not supported");
  }

  /**{@inheritDoc}*/
  public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
	// Both argument limits are taken at the same point. A two-argument list is assumed here,
	// unlike evaluate, which checks the size.
	Expression a = args.get(0);
	Expression b = args.get(1);
	LimitValue av = a.evaluateInterval(point);
	LimitValue bv = b.evaluateInterval(point);
	// Non-finite limits, or a divisor satisfying `isZero`, give `NAN`.
	if (!av.isFinite() || !bv.isFinite() || bv.isZero())
	  return LimitValue.NAN;

	Value gz = av.getValue();
	Value gx = bv.getValue();
	Value result = computeMod(gz, gx);
	// When the remainder at the point is exactly zero, the true limit depends on the side of
	// approach. It can tend to zero or to the divisor's magnitude.
	if (NumberUtil.isZero(result)) {
	  // depending on the directions of approach of both arguments,
	  // the remainder approaches 0 or the divisor
	  int sb = Power.evaluateInteger(point, a);
	  int sx = Power.evaluateInteger(point, b);
	  if (sb < 0) {
		// mod -> divisor
		return new LimitValue(gx.getSignum() < 0 ? gx.negate() : gx);
	  }
	  else
	  if (sb == 0 && sx * -gx.getSignum() * (gz.getSignum() < 0 ? -1 : 1) < 0) {
		return new LimitValue(gx.getSignum() < 0 ? gx.negate() : gx);
	  }  // else mod -> 0
	}

	return new LimitValue(result);
  }
  
}
