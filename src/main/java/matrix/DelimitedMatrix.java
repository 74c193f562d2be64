/*
 * Wraps a matrix expression with an opening and closing string taken from a GroupStyle, and only
 * toText prints them around the operand. Comparison by isSameAs or equals needs matching
 * delimiters and an operand that isSameAs the other's. Conversion, substitution, simplification
 * and evaluation pass straight to the operand, so their results carry no delimiters.
 */
package matrix;

import calc.CalcContext;
import calc.Node;
import calc.Variable;
import meta.GroupStyle;
import base.SingleArgFunction;

/**
 * Represents a Matrix with non-default delimiters.
 */
public class DelimitedMatrix extends SingleArgFunction implements MatrixExpr {

    /**
     * Copied from the GroupStyle's open and close at construction; sameDelimiters compares them by
     * string equality.
     */
    private String prefix, suffix;
    private GroupStyle info;

    public DelimitedMatrix(MatrixExpr m, GroupStyle delim) {
        super(m);
        this.prefix = delim.open;
        this.suffix = delim.close;
        this.info = delim;
    }


    @Override
    public boolean isSameAs(Node that) {
        // The delimiters and the wrapped operands are both compared here.
        return that instanceof DelimitedMatrix && sameDelimiters((DelimitedMatrix) that)
                && operand.isSameAs(((DelimitedMatrix) that).operand);
    }


    @Override
    public String toText(boolean reduced) {
        return prefix + ((MatrixExpr) operand).toText(reduced) + suffix;
    }


    @Override
    public int precedence() {
        // 190 is above the 180 used by MatrixPower, so a delimited matrix used as a power's base
        // or exponent is printed there without added parentheses.
        return 190;
    }

    @Override
    public Matrix toMatrix() {
        return ((MatrixExpr) operand).toMatrix();
    }

    @Override
    public MatrixExpr substitute(Variable v, Node with) {
        return ((MatrixExpr) operand).substitute(v, with);
    }

    @Override
    public MatrixExpr simplify() {
        return ((MatrixExpr) operand).simplify();
    }

    @Override
    public Matrix evaluate(CalcContext cxt) {
        return ((MatrixExpr) operand).evaluate(cxt);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DelimitedMatrix && sameDelimiters((DelimitedMatrix) obj)
                && operand.isSameAs(((DelimitedMatrix) obj).operand);
    }

    public String getPrefix() { return prefix; }
    @Override
    public GroupStyle getAnnotation() { return info; }
    public String getSuffix() { return suffix; }


    @Override
    public Node.NodeType type() {
        return Node.NodeType.Matrix;
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        // Only the operand is written here, not the delimiters. It gets parentheses when its own
        // precedence is below the required prec, and is then written with prec 0.
        if(((MatrixExpr) operand).precedence() >= prec) {
            ((MatrixExpr) operand).appendTo(sb, prec);
        } else {
            sb.append("(");
            ((MatrixExpr) operand).appendTo(sb, 0);
            sb.append(")");
        }
    }

    private boolean sameDelimiters(DelimitedMatrix other) {
        return prefix.equals(other.prefix) && suffix.equals(other.suffix);
    }
}
