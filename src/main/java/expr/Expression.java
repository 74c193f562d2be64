/*
 * Declares what every expression node supports: simplifying, evaluating in a context,
 * differentiating, taking a limit at a point, and substituting a node for a variable.
 */
package expr;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import app.math.Value;
import limit.LimitPoint;
import limit.LimitValue;

public interface Expression extends Node {

  Expression simplify();

  Value evaluate(CalcContext context);

  Expression derivative(Variable variable);

  LimitValue evaluateInterval(LimitPoint point) throws CalcException;

  Expression substitute(Variable variable, Node value);
}
