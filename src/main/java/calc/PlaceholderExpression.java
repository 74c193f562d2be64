/*
 * Stands in for expression text that could not be understood. It renders as the text wrapped in
 * question marks, and equality and hashing compare that rendered form. Substitution and
 * simplification return it unchanged, while evaluate, derivative and evaluateInterval always throw
 * CalcException("Unknown expression").
 */
package calc;

import app.math.Value;
import expr.Expression;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotated;
import meta.Annotation;

public class PlaceholderExpression implements Expression, Annotated {
   private final String text;
   private Annotation annotation;

   public PlaceholderExpression(String text) {
      this.text = text;
   }

   public PlaceholderExpression(String text, Annotation annotation) {
      this.text = text;
      this.annotation = annotation;
   }

   public boolean isSameAs(Node other) {
      // Compares rendered forms, so placeholders with null text and with empty text both render as
      // "?" and count as the same.
      return other instanceof PlaceholderExpression && this.toText(false).equals(other.toText(false));
   }

   public String toText(boolean flag) {
      // The flag is ignored; text "abc" renders as "?abc?".
      return this.text != null && this.text.length() != 0? "?" + this.text + "?":"?";
   }

   public int precedence() {
      // Variable appends a subscript of precedence 190 directly after its name, without brackets.
      return 190;
   }

   public boolean isEquivalent(Node other) {
      return other instanceof PlaceholderExpression && this.toText(false).equals(other.toText(false));
   }

   public Annotation getAnnotation() {
      return this.annotation;
   }

   public Expression substitute(Variable variable, Node replacement) {
      return this;
   }

   public Expression simplify() {
      return this;
   }

   public String getText() {
      return this.text;
   }

   public Value evaluate(CalcContext context) {
      try {
         throw new CalcException("Unknown expression");
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public int hashCode() {
      return this.toText(false).hashCode();
   }

   public String toString() {
      return this.toText(false);
   }

   public Node.NodeType type() {
      return Node.NodeType.Number;
   }

   public Expression derivative(Variable variable) {
      try {
         throw new CalcException("Unknown expression");
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
      throw new CalcException("Unknown expression");
   }

   /**
    * Unlike toText, this writes the bare text without question marks and writes nothing for null
    * or empty text.
    */
   public void appendTo(StringBuilder builder, int precedence) {
      if(this.text != null && this.text.length() > 0) {
         builder.append(this.text);
      }

   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
