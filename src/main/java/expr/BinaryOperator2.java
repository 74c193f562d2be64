/*
 * Combines two expression nodes by simplifying both sides first. When both sides reduce to plain
 * values, the stored factory folds them numerically; otherwise the subclass builds the symbolic
 * result in combineTerms.
 */
package expr;

import app.math.Value;
import calc.Node;
import base.BinaryBase;

public abstract class BinaryOperator2 implements BinaryBase.Combiner {
    private BinaryOperator factory;

    public BinaryOperator2(BinaryOperator factory) {
        this.factory = factory;
    }

    @Override
    public Node combine(Node node0, Node node1) {
        return combineSimplified((Expression) node0, (Expression) node1);
    }

   public abstract Expression combineTerms(Expression expr0, Expression expr1);

   public Expression combineSimplified(Expression expr0, Expression expr1) {
       expr0 = expr0.simplify();
       expr1 = expr1.simplify();
       // The folded value is simplified again, so a numeric pair comes back in its reduced form.
       if (expr0 instanceof Value && expr1 instanceof Value) {
           return factory.combine((Value) expr0, (Value) expr1).simplify();
       }

       return combineTerms(expr0, expr1);
   }
}
