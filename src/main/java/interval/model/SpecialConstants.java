package interval.model;

import app.math.RealNumber;
import calc.PlaceholderExpression;
import expr.Expression;

/** Placeholders of the equation solver. */
public class SpecialConstants {
    /** The value the solved side must take. */
    public static final Expression X = new PlaceholderExpression("x");
    /** No solution. */
    public static final Expression EMPTY = new PlaceholderExpression("");
    public static final Expression UNDEFINED = RealNumber.NAN;
}
