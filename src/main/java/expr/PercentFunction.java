/*
 * Models the postfix percent operator, where the operand's value is divided by one hundred through
 * a shared ValueMapper for both complex and interval values. Simplification folds to a value once
 * the simplified operand is a Value, and a zero operand folds to zero. Text output prints an
 * Interval operand as "x%" and any other operand as "x*1%".
 */
package expr;

import calc.CalcContext;
import limit.LimitPoint;
import limit.LimitValue;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import meta.Settings;

/**
 * Percent of a number
 */
public class PercentFunction extends BinaryOperation {

    /**
     * The shared divisor: an operand of 25 maps to 25 / 100 = 0.25.
     */
    private static final Constants HUNDRED = new Constants(100L);

    static Constants getHundred() {
        return HUNDRED;
    }

    public static final ValueMapper operator = new ValueMapper() {
        @Override
        public Value mapRational(ComplexValue arg) {
            return arg.divide(PercentFunction.getHundred());
        }

        @Override
        public Interval mapInteger(Interval arg) {
            return arg.divide(PercentFunction.getHundred());
        }
    };

    public PercentFunction(Expression argument) {
        super(argument);
    }

    public PercentFunction(Expression argument, Settings annotations) {
        super(argument, annotations);
    }

    @Override
    public String toText(boolean simplify) {
        StringBuilder sb = new StringBuilder();
        // The operand is parenthesised only when its precedence is below this node's precedence.
        if (operand.precedence() >= precedence()) {
            sb.append(operand.toText(simplify));
        } else {
            sb.append("(");
            sb.append(operand.toText(simplify));
            sb.append(")");
        }
        if (operand instanceof Interval) {
            sb.append("%");
        } else {
            sb.append("*1%");
        }
        return sb.toString();
    }

    @Override
    public int precedence() {
        // An Interval operand keeps the inherited precedence because it prints with a bare "%".
        // Other operands print as a product with "*1%" and report 130 instead.
        if (operand instanceof Interval) {
            return super.precedence();
        }
        return 130;
    }

    @Override
    protected Expression simplifyOperand(Expression arg) {
        if (NumberUtil.isZero(arg)) return Constants.ZERO;
        return new PercentFunction(arg);
    }

    @Override
    protected LimitValue combineRange(LimitValue a, LimitPoint point) {
        return new LimitValue(operator.mapValue(a.getValue()));
    }

    @Override
    protected Expression rebuild(Expression argument) {
        return new PercentFunction(argument);
    }

    @Override
    public Expression simplify() {
        Expression arg = ((Expression) operand).simplify();
        // Folding happens only when the simplified operand is already a Value. A symbolic operand
        // is kept inside a new percent node.
        if (arg instanceof Value) {
            return operator.mapValue((Value) arg);
        }
        return new PercentFunction(arg);
    }

    @Override
    public Value evaluate(CalcContext context) {
        return operator.mapNumber((Expression) operand, context);
    }

    @Override
    public String getOperator() {
        return "%";
    }

    @Override
    public boolean isPrefix() {
        return false;
    }

    @Override
    public void appendTo(StringBuilder sb, int precedence) {
        int pp = precedence();
        // An operand that is not parenthesised is appended with this node's precedence as context.
        // A parenthesised operand restarts at 0.
        if (operand.precedence() >= pp) {
            operand.appendTo(sb, pp);
        } else {
            sb.append("(");
            operand.appendTo(sb, 0);
            sb.append(")");
        }
        if (operand instanceof Interval) {
            sb.append("%");
        } else {
            sb.append("*1%");
        }
    }
}
