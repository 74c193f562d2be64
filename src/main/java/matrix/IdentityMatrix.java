/*
 * Builds an identity matrix whose size comes from an integer expression. evaluate computes the
 * size and throws CalcException unless it is an integer from 1 to 20. simplify folds to a concrete
 * identity when the simplified size is such an integer, and otherwise keeps an IdentityMatrix node
 * over the simplified size. toMatrix is evaluate with a fresh CalcContext.
 */
package matrix;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import meta.Annotation;
import base.Equatable;
import expr.Expression;
import lombok.SneakyThrows;

public class IdentityMatrix extends Equatable implements MatrixExpr {

    /**
     * Upper bound on the size: 20 is accepted, while 21 is rejected by evaluate and left symbolic
     * by simplify.
     */
    private static final Constants EXPONENT_LIMIT = new Constants(20L);

    public IdentityMatrix(Expression n) {
        super("identity", n);
    }

    public IdentityMatrix(Expression n, Annotation metadata) {
        super("identity", n, metadata);
    }


    @Override
    public Matrix toMatrix() {

        return evaluate(new CalcContext());
    }


    @Override
    public MatrixExpr substitute(Variable v, Node with) {
        Expression n = (Expression) argument;

        Expression sub = n.substitute(v, with);
        // Same-instance check: when substitution leaves the size expression untouched, the
        // existing node is returned.
        if(n == sub) return this;

        return new IdentityMatrix(sub);
    }

    @Override
    @SneakyThrows
    public MatrixExpr simplify() {
        if(argument == null) throw new CalcException();
        Expression n = (Expression) argument;

        Expression ns = n.simplify();
        if(NumberUtil.isInteger(ns)) {
            Constants cn = NumberUtil.toInteger(ns);

            // A signum above zero excludes 0 and negative sizes, so for example n = 0 stays as
            // IdentityMatrix(0) after simplify.
            if(cn.getSignum() > 0 && cn.compareTo(EXPONENT_LIMIT) <= 0) {
                return Matrices.identity(cn.toBigInteger().intValue());
            }
        }

        return new IdentityMatrix(ns);
    }

    @Override
    @SneakyThrows
    public Matrix evaluate(CalcContext cxt) {
        if(argument == null) throw new CalcException();
        Expression n = (Expression) argument;

        Value nval = n.evaluate(cxt);

        if(!NumberUtil.isInteger(nval)) throw new CalcException("Not integer");

        Constants cn = NumberUtil.toInteger(nval);

        if(cn.getSignum() <= 0 || cn.compareTo(EXPONENT_LIMIT) > 0) {
            throw new CalcException("Out of range");
        }

        return Matrices.identity(cn.toBigInteger().intValue());
    }


    @Override
    public Node.NodeType type() {
        return Node.NodeType.Matrix;
    }
}
