/*
 * Template for matrix operations on one matrix argument: each operation works on the argument
 * first and hands the result to a subclass hook. toMatrix, simplify and evaluate throw
 * CalcException on a null argument. toMatrix and evaluate both pass the argument's matrix to
 * applyToResult, simplify passes the simplified argument to applyToDerivative, and substitute
 * passes a changed argument to applyToSubstitution.
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import meta.Annotation;
import base.Equatable;
import lombok.SneakyThrows;

// An abstract class representing a matrix operations with a single matrix expression argument.
public abstract class MatrixUnaryOp extends Equatable implements MatrixExpr {

    public MatrixUnaryOp(String operation, MatrixExpr arg) {
        super(operation, arg);
    }

    public MatrixUnaryOp(String operation, MatrixExpr arg, Annotation metadata) {
        super(operation, arg, metadata);
    }

    @Override
    @SneakyThrows
    public Matrix toMatrix() {
        if(argument == null) throw new CalcException();
        MatrixExpr x = (MatrixExpr) argument;
        return applyToResult(x.toMatrix());
    }

    @Override
    public MatrixExpr substitute(Variable v, Node with) {
        MatrixExpr x = (MatrixExpr) argument;

        MatrixExpr sub = x.substitute(v, with);
        // Same-instance check: an argument left unchanged by substitution returns this node
        // without calling the hook.
        if(x == sub) return this;

        return applyToSubstitution(sub);
    }

    @Override
    @SneakyThrows
    public MatrixExpr simplify() {
        if(argument == null) throw new CalcException();
        MatrixExpr x = (MatrixExpr) argument;

        MatrixExpr sub = x.simplify();

        // The hook receives the simplified argument as it stands.
        return applyToDerivative(sub);
    }

    @Override
    @SneakyThrows
    public Matrix evaluate(CalcContext cxt) {
        if(argument == null) throw new CalcException();
        MatrixExpr x = (MatrixExpr) argument;

        return applyToResult(x.evaluate(cxt));
    }


    protected abstract Matrix applyToResult(Matrix m);
    protected abstract MatrixExpr applyToDerivative(MatrixExpr d);
    protected abstract MatrixExpr applyToSubstitution(MatrixExpr sub);


    @Override
    public Node.NodeType type() {
        return Node.NodeType.Matrix;
    }
}
