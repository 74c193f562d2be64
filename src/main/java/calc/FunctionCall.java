/*
 * Calls a FunctionDef with a list of argument nodes. evaluate evaluates each argument in the
 * caller's context, binds the results to the function's parameters in a new Evaluation built over
 * that context, and evaluates the function there. partialEvaluate inlines the first function body
 * by replacing parameters with argument expressions, using temporary "#index" references.
 * substitute and simplify work on the argument list only and never look into the body.
 */
package calc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import base.Equality;
import base.FunctionBase;
import expr.Expression;
import expr.Reference;
import eval.Evaluation;
import eval.FunctionDef;
import matrix.Matrices;
import matrix.MatrixExpr;
import meta.Annotation;

public class FunctionCall extends FunctionBase {
   protected FunctionDef function;

   public FunctionCall(FunctionDef function, List args) {
      super(function.getName(), args);
      this.function = function;
   }

   public FunctionCall(FunctionDef function, List args, Annotation context) {
      super(function.getName(), args, context);
      this.function = function;
   }

   /**
    * Each argument is substituted separately and a new call is built from the results; a null or
    * empty argument list returns this unchanged.
    */
   public Node substitute(Variable variable, Node replacement) {
      if(this.args != null && !this.args.isEmpty()) {
         ArrayList substituted = new ArrayList();
         Iterator iterator = this.args.iterator();

         while(iterator.hasNext()) {
            Node arg = (Node)iterator.next();
            substituted.add(arg.substitute(variable, replacement));
         }

         return new FunctionCall(this.function, substituted);
      } else {
         return this;
      }
   }

   public Node simplify() {
      return this;
   }

   /**
    * Compares argument lists with List.equals, while equalsCall uses Equality.listsEqual; both
    * also require the same name and a FunctionCall peer.
    */
   protected boolean matchesCall(FunctionBase other) {
      return other instanceof FunctionCall && this.name.equals(other.getName()) && (this.args == null?((FunctionCall)other).args == null:this.args.equals(((FunctionCall)other).args));
   }

   public Evaluable evaluate(CalcContext context) {
      try {
         if(this.args == null) {
            // A null argument list is an error, but an empty list passes and leaves every
            // parameter unbound below.
            throw new CalcException("No args");
         } else {
            ArrayList values = new ArrayList(this.args.size());
            Iterator iterator = this.args.iterator();

            while(iterator.hasNext()) {
               Node arg = (Node)iterator.next();
               values.add(arg.evaluate(context));
            }

            // Parameter bindings are set on callContext, which is the context the function body is
            // evaluated in.
            Evaluation callContext = new Evaluation(context);
            List parameters = this.function.getParameters();

            // Bind each parameter to its argument value; missing arguments become empty expressions
            for(int index = 0; index < parameters.size(); ++index) {
               Object value;
               // For example, with three parameters and two arguments, the third parameter is
               // bound to an EmptyExpr; arguments beyond the parameter count are evaluated but
               // never bound.
               if(index >= values.size()) {
                  value = new EmptyExpr();
               } else {
                  value = (Node)values.get(index);
               }

               Variable parameter = (Variable)parameters.get(index);
               // Matrix-valued arguments are bound under the parameter's MatrixSymbol form, the
               // same key form Variable uses for indexed lookups.
               if(value instanceof MatrixExpr) {
                  parameter = parameter.asVarRef();
               }

               callContext.setVar(parameter, (Node)value);
            }

            return this.function.evaluate((CalcContext)callContext);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   protected boolean equalsCall(FunctionBase other) {
      return other instanceof FunctionCall && this.name.equals(other.getName()) && (this.args == null?((FunctionCall)other).args == null:((FunctionCall)other).args != null && Equality.listsEqual(this.args, ((FunctionCall)other).args));
   }

   public boolean isSingleConstant() {
      // Bodies are fetched with a null context, so this relies on getBodies not needing one.
      List bodies = this.function.getBodies((CalcContext)null);
      return bodies.size() == 1 && bodies.get(0) instanceof Expression;
   }

   public Expression partialEvaluate() {
      List bodies = this.function.getBodies((CalcContext)null);
      // Only the first body is used, so at least one body must exist; isSingleConstant checks that
      // beforehand.
      Expression result = Matrices.toScalar((Node)bodies.get(0));
      if(this.args != null && !this.args.isEmpty()) {
         List parameters = this.function.getParameters();
         // Only matching positions are replaced; extra arguments or extra parameters are left
         // alone.
         int count = Math.min(this.args.size(), parameters.size());

         for(int index = 0; index < count; ++index) {
            Variable parameter = (Variable)parameters.get(index);
            Node arg = (Node)this.args.get(index);
            // A parameter that is already identical to its argument needs no replacement and is
            // skipped.
            if(!parameter.isSameAs(arg)) {
               // Example: for body x+y called as f(y,x), this pass yields #0+#1 and the next pass
               // yields y+x; a direct x→y then y→x would give x+x.
               result = result.substitute(parameter, new Reference("#" + index, null));
            }
         }

         // Arguments go in only after every parameter is out, so an argument that names another
         // parameter is not substituted again.
         for(int index = 0; index < count; ++index) {
            result = result.substitute(new Reference("#" + index, null), (Node)this.args.get(index));
         }
      }

      return result;
   }

   public Node.NodeType type() {
      return Node.NodeType.Any;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
