package calc;

/**
 * Thrown by Variable.evaluate when no binding is found; it keeps the variable so callers can
 * report or handle it.
 */
public class UndefinedVariableException extends CalcException {
   private Variable variable;

   public UndefinedVariableException(Variable variable) {
      super("Undefined variable: " + variable);
      this.variable = variable;
   }

   public Variable getVariable() {
      return this.variable;
   }
}
