/*
 * Named variable with an optional subscript, which is either a single Expression or an ArgList.
 * Identity comes from kind, name and subscript (sameVar), while hashing uses the name only.
 * Evaluation looks the variable up in the context. If it is unbound but subscripted, the base name
 * is looked up as an unsubscripted MatrixSymbol and indexed from 1. Non-Evaluable bindings are
 * evaluated with their binding temporarily removed, and an unbound variable raises
 * UndefinedVariableException.
 */
package calc;

import app.math.Constants;
import app.math.Value;
import expr.Expression;
import expr.Reference;
import matrix.ArgList;
import matrix.Matrix;
import matrix.Matrix2;
import matrix.MatrixExpr;
import matrix.MatrixSymbol;
import meta.Annotated;
import meta.Annotation;

public class Variable implements Node, Comparable, Annotated {
   protected String name;
   /**
    * Null, a single Expression, or an ArgList; any other node counts as having no subscripts.
    */
   protected Node subscript;
   protected Annotation info;

   public Variable(String name, Node subscript) {
      this.name = name;
      this.subscript = subscript;
   }

   public Variable(String name, Node subscript, Annotation info) {
      this.name = name;
      this.subscript = subscript;
      this.info = info;
   }

   public boolean isSameAs(Node other) {
      return other instanceof Variable?this.sameVar((Variable)other):false;
   }

   public String toText(boolean flag) {
      // A subscript of precedence 190, or a Constants whose toIndex is non-negative, is appended
      // directly after the name; any other subscript is wrapped in brackets, as name[...].
      return this.subscript == null?this.name:(this.subscript.precedence() == 190?this.name + this.subscript.toText(flag):(this.subscript instanceof Constants && ((Constants)this.subscript).toIndex() >= 0?this.name + this.subscript.toText(flag):this.name + "[" + this.subscript.toText(flag) + "]"));
   }

   public int precedence() {
      return 200;
   }

   /**
    * Mirrors sameVar but compares subscripts with isEquivalent; both null is true, and only one
    * null is false.
    */
   public boolean isEquivalent(Node other) {
      if(other instanceof Variable) {
         Variable otherVariable = (Variable)other;
         if(!this.kind().equals(otherVariable.kind())) {
            return false;
         }

         if(!this.name.equals(otherVariable.name)) {
            return false;
         }

         if(this.subscript == otherVariable.subscript) {
            return true;
         }

         if(this.subscript != null && this.subscript.isEquivalent(otherVariable.subscript)) {
            return true;
         }
      }

      return false;
   }

   public int subscriptCount() {
      if(this.subscript == null) {
         return 0;
      } else if(this.subscript instanceof Expression) {
         return 1;
      } else if(this.subscript instanceof ArgList) {
         return ((ArgList)this.subscript).size();
      } else {
         return 0;
      }
   }

   // Resolves an indexed variable such as x[i] or x[i, j] against a matrix bound to the base name
   protected Node lookupIndexed(Variable base, CalcContext context) {
      Node bound = context.getVar(base);
      if(bound instanceof MatrixExpr) {
         Matrix matrix = ((MatrixExpr)bound).toMatrix();
         int count = this.subscriptCount();
         int first;
         // Indexes are 1-based: x[2] on an ArgList returns get(1), and on a Matrix2 returns
         // row(1); x[2,3] on a Matrix2 returns element(1,2).
         if(count == 1) {
            first = this.intArgAt(context, 0);
            // An index of 0 or less, including the 0 intArgAt returns for non-constant subscripts,
            // falls through to null.
            if(first > 0) {
               if(matrix instanceof ArgList) {
                  return ((ArgList)matrix).get(first - 1);
               }

               if(matrix instanceof Matrix2) {
                  return matrix.row(first - 1);
               }
            }
         } else {
            if(count == 2 && matrix instanceof Matrix2) {
               first = this.intArgAt(context, 0);
               int second = this.intArgAt(context, 1);
               if(first > 0 && second > 0) {
                  return matrix.element(first - 1, second - 1);
               }

               return null;
            }

            // Zero subscripts, more than two, or two subscripts on a non-Matrix2 matrix give no
            // result.
            return null;
         }
      }

      return null;
   }

   public Annotation getAnnotation() {
      return this.info;
   }

   public Node getSubscript() {
      return this.subscript;
   }

   /**
    * Returns the raw binding or indexed element without evaluating it; null means neither lookup
    * found anything.
    */
   public Node resolve(CalcContext context) {
      Node value = context.getVar(this);
      return value == null && this.subscript != null?this.lookupIndexed(new MatrixSymbol(this.name, (Node)null), context):value;
   }

   public MatrixSymbol asVarRef() {
      return this instanceof MatrixSymbol?(MatrixSymbol)this:new MatrixSymbol(this);
   }

   public Reference asIndexedRef() {
      return this instanceof Reference?(Reference)this:new Reference(this);
   }

   public Node substitute(Variable variable, Node replacement) {
      return this.sameVar(variable)?replacement:this;
   }

   public Node simplify() {
      return this;
   }

   public int compareTo(Object other) {
      return this.compareKey((Variable)other);
   }

   public Evaluable evaluate(CalcContext context) {
      try {
         // key and binding record which entry was looked up, so the finally block restores that
         // entry; for a subscripted fallback this is the whole matrix under the base name, not the
         // indexed element.
         Variable key = this;
         Node value = context.getVar(this);
         Node binding = value;
         if(value == null && this.subscript != null) {
            key = new MatrixSymbol(this.name, (Node)null);
            binding = context.getVar(key);
            value = this.lookupIndexed(key, context);
         }

         if(value == null) {
            throw new UndefinedVariableException(this);
         } else if(value instanceof Evaluable) {
            return value.evaluate(context);
         } else {
            // The binding is removed while its value is evaluated so a self-reference cannot recurse
            try {
               context.removeVar(key);
               Evaluable result = value.evaluate(context);
               return result;
            } finally {
               // Runs even when evaluation throws, so the context always gets its entry back.
               context.setVar(key, binding);
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public boolean equals(Object other) {
      return other instanceof Variable?this.sameVar((Variable)other):false;
   }

   public Variable.VariableKind kind() {
      return Variable.VariableKind.Normal;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Variables that differ only in subscript share a hash code, which stays consistent with equals
    * because equal variables always have the same name.
    */
   public int hashCode() {
      return this.name.hashCode();
   }

   /**
    * Orders by kind in enum order, then name, then subscript, with no subscript first; for
    * example, x sorts before x[1], giving -1.
    */
   public int compareKey(Variable other) {
      int result = this.kind().compareTo(other.kind());
      if(result != 0) {
         return result;
      } else {
         result = this.name.compareTo(other.name);
         if(result != 0) {
            return result;
         } else if(this.subscript == null) {
            return other.subscript == null?0:-1;
         } else {
            return other.subscript == null?1:this.subscript.toString().compareTo(other.subscript.toString());
         }
      }
   }

   protected boolean sameVar(Variable other) {
      if(!this.kind().equals(other.kind())) {
         return false;
      } else if(!this.name.equals(other.name)) {
         return false;
      } else if(this.subscript == other.subscript) {
         return true;
      } else {
         return this.subscript != null && this.subscript.isSameAs(other.subscript);
      }
   }

   /**
    * Returns 0 whenever the position has no constant integer value, and lookupIndexed treats 0 as
    * invalid; a single Expression subscript supplies only position 0.
    */
   public int intArgAt(CalcContext context, int position) {
      if(this.subscript == null) {
         return 0;
      } else if(this.subscript instanceof Expression && position == 0) {
         Value value = ((Expression)this.subscript).evaluate(context);
         // BigInteger.intValue keeps only the low 32 bits, so indexes outside the int range wrap
         // around.
         return value instanceof Constants?((Constants)value).toBigInteger().intValue():0;
      } else if(this.subscript instanceof ArgList) {
         ArgList argList = (ArgList)this.subscript;
         if(position < argList.size()) {
            Value value = argList.get(position).evaluate(context);
            return value instanceof Constants?((Constants)value).toBigInteger().intValue():0;
         } else {
            return 0;
         }
      } else {
         return 0;
      }
   }

   public String toString() {
      return this.toText(false);
   }

   public Node.NodeType type() {
      return Node.NodeType.Variable;
   }

   /**
    * Uses the same bracket rule as toText, with bracketed subscripts written at precedence 0.
    */
   public void appendTo(StringBuilder builder, int precedence) {
      builder.append(this.name);
      if(this.subscript == null) {
         return;
      }

      if(this.subscript.precedence() == 190) {
         this.subscript.appendTo(builder, 190);
      } else if(this.subscript instanceof Constants && ((Constants)this.subscript).toIndex() >= 0) {
         this.subscript.appendTo(builder, 190);
      } else {
         builder.append("[");
         this.subscript.appendTo(builder, 0);
         builder.append("]");
      }

   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Declaration order sets the order that compareKey uses through compareTo.
    */
   public static enum VariableKind {
      Normal,
      Substitute,
      Fixed;
   }
}
