/*
 * Decides a boolean comparison between two expressions. Evaluation first computes left minus right
 * through a simplified Subtract. If that difference is exactly zero or at least 1e-12 in
 * magnitude, it goes to singleResult. If it is NaN or a tiny non-zero value, both sides are
 * evaluated separately and passed to pairResult. Subclasses supply the two result hooks, plus
 * simplifyPair and rebuild, which simplify and substitute call.
 */
package calc;

import app.math.BooleanConstant;
import app.math.NumberUtil;
import app.math.Value;
import base.BinaryBase;
import expr.Expression;
import expr.Subtract;
import math.engine.ExpressionEvaluator;
import meta.Annotations;

public abstract class BinaryExpression extends BinaryBase implements Reducible {
   public BinaryExpression(Expression left, Expression right) {
      super(left, right);
   }

   public BinaryExpression(Expression left, Expression right, Annotations annotations) {
      super(left, right, annotations);
   }

   /**
    * Receives the evaluated left-minus-right difference whenever it is a number that is exactly
    * 0.0 or has magnitude of at least 1e-12.
    */
   protected abstract BooleanConstant singleResult(Value difference) throws CalcException;

   /**
    * Receives rightValue.wrap(leftValue) and the right value when the difference was NaN or
    * smaller than 1e-12 but not zero.
    */
   protected abstract BooleanConstant pairResult(Value combined, Value rightValue) throws CalcException;

   protected abstract Reducible simplifyPair(Expression left, Expression right) throws CalcException;

   protected abstract BinaryExpression rebuild(Expression left, Expression right);

   /**
    * When neither side changed by reference, the same node is returned, so untouched subtrees are
    * shared; otherwise the subclass builds a new node of its own kind.
    */
   public BinaryExpression substitute(Variable variable, Node replacement) {
      Expression newLeft = ((Expression)this.left).substitute(variable, replacement);
      Expression newRight = ((Expression)this.right).substitute(variable, replacement);
      return (newLeft == this.left && newRight == this.right)?this:this.rebuild(newLeft, newRight);
   }

   /**
    * A null side throws CalcException; both sides are simplified before the subclass combines
    * them.
    */
   public Reducible simplify() {
      try {
         if(this.left == null) {
            throw new CalcException();
         } else if(this.right == null) {
            throw new CalcException();
         } else {
            Expression simplifiedLeft = ((Expression)this.left).simplify();
            Expression simplifiedRight = ((Expression)this.right).simplify();
            return this.simplifyPair(simplifiedLeft, simplifiedRight);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public BooleanConstant evaluate(CalcContext context) {
      try {
         if(this.left == null) {
            throw new CalcException();
         } else if(this.right == null) {
            throw new CalcException();
         } else {
            // For example, a difference of 1e-15 takes the rounding branch below, while 0.0 or 0.5
            // go to singleResult.
            Value difference = (new Subtract((Expression)this.left, (Expression)this.right)).simplify().evaluate(context);
            double numeric = NumberUtil.toDouble(difference);
            // A tiny non-zero difference may be rounding noise, so such cases compare the rounded sides instead
            if(!Double.isNaN(numeric) && (!(Math.abs(numeric) < 1.0E-12D) || numeric == 0.0D)) {
               return this.singleResult(difference);
            } else {
               Value leftValue = ((Expression)this.left).evaluate(context);
               // Literal Value operands are used as they are; only computed sides are rounded to
               // SHORT_CONTEXT.
               if(!(this.left instanceof Value)) {
                  leftValue = NumberUtil.round(leftValue, ExpressionEvaluator.SHORT_CONTEXT);
               }

               Value rightValue = ((Expression)this.right).evaluate(context);
               if(!(this.right instanceof Value)) {
                  rightValue = NumberUtil.round(rightValue, ExpressionEvaluator.SHORT_CONTEXT);
               }

               difference = rightValue.wrap(leftValue);
               return this.pairResult(difference, rightValue);
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public Node.NodeType type() {
      return Node.NodeType.Boolean;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
