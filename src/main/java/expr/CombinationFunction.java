/*
 * Computes the binomial coefficient nCr of two argument expressions. evaluate reduces both
 * arguments to values and turns integral ones into Constants. It then computes the exact result
 * with BigInteger. simplify folds the node to a number only when every simplified argument is a
 * Constants; otherwise it returns a rebuilt node. Differentiation and limit evaluation throw "Not
 * supported".
 */
package expr;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import base.FunctionBase;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Annotation;

public class CombinationFunction extends FunctionBase implements Expression {

  public CombinationFunction(List arguments) {
	super("nCr", arguments);
  }

  public CombinationFunction(List arguments, Annotation annotations) {
	super("nCr", arguments, annotations);
  }

  protected static Constants combinations(Constants ci, Constants cj) throws CalcException {
	// Rejects any negative argument, and any n above 1000, before any work is done. This bounds
	// both the loop count and the size of the result.
	if (ci.getSignum() < 0 || cj.getSignum() < 0 || ci.toBigInteger().compareTo(BigInteger.valueOf(1000L)) > 0)
	  throw new CalcException("Invalid arguments");

	if (cj.getSignum() == 0)
	  return Constants.ONE;

	if (ci.getSignum() == 0)
	  return Constants.ZERO;

	// Only reached with n > 0 and k > 0. If k > n the result is zero; if k == n it is one.
	int cmp = ci.compareTo(cj);
	if (cmp < 0)
	  return Constants.ZERO;
	else
	if (cmp == 0)
	  return Constants.ONE;

	BigInteger i = BigInteger.ONE;
	BigInteger j = cj.toBigInteger();
	BigInteger ni = ci.toBigInteger();

	// Uses the multiplicative formula. c starts at n − k + 1. Then for i = 2..k, c is multiplied
	// by the next numerator and divided by i. Each step leaves C(n − k + i, i), so every division
	// is exact. For n = 5, k = 2: c = 4, then i = 2, ni = 5, c = 4 × 5 / 2 = 10.
	ni = ni.subtract(j).add(i);
	BigInteger c = ni;
	while (i.compareTo(j) < 0) {
	  i = i.add(BigInteger.ONE);
	  ni = ni.add(BigInteger.ONE);
	  c = c.multiply(ni).divide(i);
	}
	return new Constants(c);
  }


  public Expression substitute(Variable v, Node arg) {
	List newSubs = new ArrayList(args.size());
	for (Iterator i = args.iterator(); i.hasNext();) {
	  newSubs.add(((Expression) i.next()).substitute(v, arg));
	}
	// The copy is built with the one-argument constructor, so it carries no annotations.
	return new CombinationFunction(newSubs);
  }

  @SneakyThrows
  public Expression simplify() {
	if (args == null)
	  throw new CalcException();

	List newSubs = new ArrayList(args.size());
	boolean allNumbers = true;
	for (Iterator i = args.iterator(); i.hasNext();) {
	  Expression e = (Expression) i.next();
	  e = e.simplify();
	  allNumbers &= e instanceof Constants;
	  newSubs.add(e);
	}
	CombinationFunction result = new CombinationFunction(newSubs);
	// Folding needs every argument to be a Constants. So nCr(5, 2) simplifies to 10, while nCr(x,
	// 2) stays symbolic.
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
	  Expression e = (Expression) i.next();
	  newSubs.add(e.evaluate(ic));
	}
	Value n = (Value) newSubs.get(0);
	Value k = (Value) newSubs.get(1);
	// Integral values such as 5.0 are normalised to Constants. Any argument that is still not a
	// Constants afterwards raises "Expected integer".
	if (NumberUtil.isInteger(n))
	  n = NumberUtil.toInteger(n);

	if (NumberUtil.isInteger(k))
	  k = NumberUtil.toInteger(k);

	if (n instanceof Constants && k instanceof Constants)
	  return combinations((Constants) n, (Constants) k);
	else
	  throw new CalcException("Expected integer");

  }

  public Node.NodeType type() {
	return Node.NodeType.Number;
  }

  @SneakyThrows
  public Expression derivative(Variable v) {
	throw new CalcException("Not supported");
  }

  public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
	throw new CalcException("Not supported");
  }
}
