/*
 * Models a finite summation whose index and lower limit come from a range node, with the upper
 * limit given separately. The constructor splits the range once and also keeps it whole, so copies
 * can be rebuilt from it. The iteration hooks share the index through the CalcContext:
 * initialValue binds it to the lower limit and starts the total at zero, hasNextIndex tests it
 * against the upper limit, the term methods read it, and advance adds one. Derivatives and limits
 * throw a CalcException.
 */
package expr;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.EqualNumeric;
import calc.Node;
import meta.Annotation;
import limit.LimitPoint;
import limit.LimitValue;
import matrix.Matrices;

public class SumFunction extends IterativeFunction {

    private Reference variable;
    private Expression lowerLimit;
    private Node binding;
    private Expression upperLimit;

    public SumFunction(Node range, Expression upper, Expression argument) {
        this(range, upper, argument, null);
    }

    public SumFunction(Node range, Expression upperLimit, Expression argument, Annotation nc) {
        super("sum", argument, nc);
        // An equation k = a gives both the index k and the lower limit a, and the index stays null
        // if the left side is not a reference. A bare reference gives only the index. Anything
        // else becomes the lower limit with no index. Parts left null print as "?" and make
        // initialValue throw.
        if (range instanceof EqualNumeric) {
            EqualNumeric eq = (EqualNumeric) range;
            Expression left = (Expression) eq.getLeft();
            if (left instanceof Reference) {
                variable = (Reference) left;
            }
            lowerLimit = (Expression) eq.getRight();
        } else if (range instanceof Reference) {
            variable = (Reference) range;
        } else {
            lowerLimit = Matrices.toScalar(range);
        }
        this.binding = range;
        this.upperLimit = upperLimit;
    }

    @Override
    public String toText(boolean unicode) {
        StringBuilder buf = new StringBuilder();
        if (unicode) {
            buf.append("\u03a3");
        } else {
            buf.append("sum");
        }
        buf.append("[");
        if (this.variable != null) {
            buf.append(this.variable.toText(unicode));
        } else {
            buf.append("?");
        }
        buf.append("=");
        if (this.lowerLimit != null) {
            buf.append(this.lowerLimit.toText(unicode));
        } else {
            buf.append("?");
        }
        buf.append(", ");
        if (this.upperLimit != null) {
            buf.append(this.upperLimit.toText(unicode));
        } else {
            buf.append("?");
        }
        buf.append("]");
        String a = this.argument.toText(unicode);
        // An argument already enclosed whole in one pair of parentheses is not wrapped again,
        // avoiding doubled parentheses.
        if (a.charAt(0) == '(' && closesAtEnd(a)) {
            buf.append(a);
        } else {
            buf.append("(");
            buf.append(a);
            buf.append(")");
        }
        return buf.toString();
    }

    /**
     * Tracks nesting depth and reports whether the first return to depth zero falls on the last
     * character. Example: "(a+b)" gives true; "(a)*(b)" returns to zero at index 2 and gives
     * false; a string that never returns to zero also gives false.
     */
    private static boolean closesAtEnd(String s) {
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i == s.length() - 1;
            }
        }
        return false;
    }

    @Override
    protected Expression wrap(Expression argument) {
        // Rebuilds from the original range node, so the index and limits are parsed again; the
        // annotation is not carried over.
        return new SumFunction(this.binding, this.upperLimit, argument);
    }

    @Override
    public Node getUpperLimit() {
        return this.upperLimit;
    }

    @Override
    public Node getRange() {
        return this.binding;
    }

    @Override
    protected Value accumulateNumeric(Value val, Value v0) {
        return val.add(v0);
    }

    @Override
    protected Expression accumulateSymbolic(Expression values, Expression v0) {
        return new SumExpression(values, v0).simplify();
    }

    @Override
    protected Value termValue(CalcContext cc) {
        return argument.evaluate(cc);
    }

    @Override
    protected Expression termExpression(CalcContext cc) {
        // Puts the current index value into the argument, so each symbolic term is concrete before
        // SumExpression adds it.
        return argument.substitute(variable, cc.getVar(variable)).simplify();
    }

    @Override
    protected void advance(CalcContext cc) {
        // Assumes the index already holds an Interval, as initialValue sets it.
        Interval i0 = (Interval) cc.getVar(variable);
        cc.setVar(variable, i0.add(Constants.ONE));
    }

    @Override
    protected boolean hasNextIndex(CalcContext cc) throws CalcException {
        if (this.upperLimit == null) {
            throw new CalcException("Postcondition is missing");
        }
        // The upper limit is evaluated again on every check and compared inclusively. With lower
        // limit 1 and upper limit 3, the index values 1, 2 and 3 pass and 4 fails.
        Value uv = upperLimit.evaluate(cc);
        if (!(uv instanceof Interval)) {
            throw new CalcException("Expected real value");
        }
        return ((Interval) cc.getVar(variable)).compareTo((Interval) uv) <= 0;
    }

    @Override
    protected Value initialValue(CalcContext cc) throws CalcException {
        // Both the index and the lower limit are required. The index is bound in the shared
        // context, and zero is returned as the neutral starting total for accumulateNumeric.
        if (this.variable == null || this.lowerLimit == null) {
            throw new CalcException("Precondition is missing");
        }
        Value lv = this.lowerLimit.evaluate(cc);
        if (!(lv instanceof Interval)) {
            throw new CalcException("Expected real value");
        }
        cc.setVar(this.variable, lv);
        return Constants.ZERO;
    }

    @Override
    protected Value apply(Value v) {
        return v;
    }

    @Override
    protected Expression derive(Expression variable) throws CalcException {
        throw new CalcException();
    }

    @Override
    protected LimitValue evaluateInterval(LimitValue x, LimitPoint lp) throws CalcException {
        throw new CalcException();
    }

    @Override
    protected Expression simplifyArgument(Expression argument) {
        return argument;
    }

    @Override
    public void appendTo(StringBuilder builder, int flags) {
        // Unlike toText, this always writes the sigma sign and always wraps the argument in
        // parentheses.
        builder.append("\u03a3");
        builder.append("[");
        if (variable != null) {
            variable.appendTo(builder, 21);
        } else {
            builder.append("?");
        }
        builder.append("=");
        if (lowerLimit != null) {
            lowerLimit.appendTo(builder, 21);
        } else {
            builder.append("?");
        }
        builder.append(",");
        if (upperLimit != null) {
            upperLimit.appendTo(builder, 11);
        } else {
            builder.append("?");
        }
        builder.append("]");
        builder.append("(");
        argument.appendTo(builder, 0);
        builder.append(")");
    }
}
