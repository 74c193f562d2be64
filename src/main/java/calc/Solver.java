/*
 * Interface whose solveFor and getSolution both yield EqualNumeric relations.
 */
package calc;

import expr.Expression;

public interface Solver
{
	public abstract EqualNumeric solveFor(Expression var);
	public abstract EqualNumeric getSolution();
}
