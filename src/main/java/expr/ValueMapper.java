package expr;

import app.math.ComplexValue;
import app.math.Interval;
import app.math.Value;
import calc.CalcContext;
import calc.CalcError;
import calc.Evaluable;
import calc.Node;
import base.UnaryOperation;
import interval.model.IntervalCollection;
import interval.model.ListValue;
import java.util.ArrayList;
import java.util.List;

/**
 * Mapping of numeric values by kind
 */
public abstract class ValueMapper implements UnaryOperation.EvalMapper {
	/**
	 * The node must be an Expression; the cast fails for any other kind.
	 */
	@Override public Evaluable map(Node a, CalcContext c) {
		return mapNumber((Expression) a, c);
	}

	/**
	 * Evaluate and convert an expression into a less general numeric value.
	 * By default evaluates the input and calls the other overloaded mapping method
	 * @param a Input expression
	 * @param c Execution context
	 * @return Value representation
	 */
	public Value mapNumber(Expression a, CalcContext c) {
		return mapValue(a.evaluate(c));
	}
	
	/**
	 * Convert a value, internally evaluating collections
	 * @param a Input value
	 * @return Converted value
	 */
	public Value mapValue(Value a) {
		// Interval goes to mapInteger and ComplexValue to mapRational; any other non-collection
		// value raises CalcError.
		if (a instanceof Interval)
			return mapInteger((Interval) a);
		else if (a instanceof ComplexValue)
			return mapRational((ComplexValue) a);
		else if (a instanceof IntervalCollection) {
			// Collection elements are mapped one by one, and a mapped element that is itself a
			// collection is spliced in, so the result is one flat ListValue.
			IntervalCollection c = (IntervalCollection) a;
			List<Value> l = new ArrayList<>();
			for (Value e : c.getElements()) {
				Value e2 = mapValue(e);
				if (e2 instanceof IntervalCollection)
					l.addAll(((IntervalCollection) e2).getElements());
				else
					l.add(e2);
			}
			return new ListValue(l);
		} else
			throw new CalcError("Unsupported number value: " + a.getClass());
	}
	
	/**
	 * Represent a rational number
	 * @param a Rational number
	 * @return Computed value
	 */
	public abstract Value mapRational(ComplexValue a);
	
	/**
	 * Represent an integer
	 * @param a Integer number
	 * @return Computed value
	 */
	public abstract Value mapInteger(Interval a);
}
