package expr;

import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import eval.FunctionDef;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Annotation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Function call encapsulating a return value
 */
public class FunctionCall extends calc.FunctionCall implements Expression {
	/**
	 * Constructor
	 * @param fcn Function prototype
	 * @param args Arguments
	 */
	public FunctionCall(FunctionDef fcn, List args) {
		super(fcn, args);
	}
	
	/**
	 * Constructor
	 * @param fcn Function prototype
	 * @param args Arguments
	 * @param context Calculation context
	 */
	public FunctionCall(FunctionDef fcn, List args, Annotation context) {
		super(fcn, args, context);
	}
	
	@Override public Expression substitute(Variable var, Node val) {
		// A null or empty argument list returns this; otherwise every argument is substituted and
		// a new call is built, even when nothing changed.
		if (args != null && args.size() > 0) {
			List l = new ArrayList();
			for (Iterator it = args.iterator(); it.hasNext();) {
				Node n = ((Node) it.next()).substitute(var, val);
				l.add(n);
			}
			// The rebuilt call uses the two-argument constructor, so no context is passed on.
			return new FunctionCall(function, l);
		} else {
			return this;
		}
	}
	
	@Override public Expression simplify() {
		//Partially evaluate to get result
		//Simplify result
		return partialEvaluate().simplify();
	}
	
	@SneakyThrows
	@Override public Value evaluate(CalcContext c) {
		Object x = super.evaluate(c);
		// Calls returning anything other than a Value, such as a matrix, raise CalcException.
		if (!(x instanceof Value))
			throw new CalcException("Not number");
		return (Value) x;
	}
	
	@Override public NodeType type() {
		return NodeType.Number;
	}
	
	@Override public Expression derivative(Variable x) {
		//Partially evaluate to get derivative
		return partialEvaluate().derivative(x);
	}
	
	@Override public LimitValue evaluateInterval(LimitPoint pt) throws CalcException {
		//Partially evaluate to get the interval
		return partialEvaluate().evaluateInterval(pt);
	}
}
