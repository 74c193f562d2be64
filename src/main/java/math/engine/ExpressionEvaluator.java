package math.engine;

import app.config.DisplaySettings;
import app.eval.EvalState;
import app.math.ComplexValue;
import app.math.RealNumber;
import base.BinaryBase;
import calc.ApproxEqual;
import calc.CalcContext;
import calc.CalcException;
import calc.CommentNode;
import calc.EmptyExpr;
import calc.Equal;
import calc.EqualNumeric;
import calc.Evaluable;
import calc.Node;
import calc.Variable;
import eval.DefaultCalcContext;
import eval.FunctionDef;
import expr.Expression;
import expr.FunctionCall;
import expr.Reference;
import interval.model.SolutionSet;
import java.math.MathContext;
import matrix.MatrixEqual;
import parser.ExpressionParser;
import wb.ViewFlags;

/** Front of the engine: parses, evaluates and solves. */
public class ExpressionEvaluator {
    /** Precision to which computed sides are rounded before a comparison. */
    public static final MathContext SHORT_CONTEXT = new MathContext(12);

    protected DisplaySettings settings;

    public ExpressionEvaluator(DisplaySettings settings) {
        this.settings = settings;
    }

    /** Parses a line; a syntax error comes back unchecked, with the CalcException as its cause. */
    public Node parseString(String text, ExpressionParser parser) {
        try {
            return parser.parse(text);
        } catch (CalcException e) {
            throw fail(e);
        }
    }

    /**
     * Evaluates a parsed line in the state: an assignment binds its variable there, a function
     * definition gives no result, anything else gives "input = value" (≈ for an approximate value).
     */
    public Node evaluateTree(Node node, ExpressionParser parser, EvalState state) {
        try {
            if (node instanceof CommentNode) {
                CommentNode c = (CommentNode) node;
                return c.getNode() instanceof EmptyExpr ? node
                        : new CommentNode(c.getComment(), evaluateTree(c.getNode(), parser, state), c.getAnnotation());
            }
            Evaluable value = run(node, state);
            Node shown = assigned(node) != null ? ((BinaryBase) node).getRight() : node;
            if (value == null || shown.isSameAs(value)) {
                return node;
            }
            return approximate(value) ? new ApproxEqual(node, value) : new Equal(node, value);
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** Parses and evaluates a line into the state; a line that fails leaves the state as it was. */
    public void evaluateString(String text, EvalState state) {
        if (text != null && text.trim().length() > 0) {
            try {
                ExpressionParser parser = new ExpressionParser(state, settings);
                evaluateTree(parseString(text, parser), parser, state);
            } catch (RuntimeException e) {
                // the line shows its own error; the lines after it go on
            }
        }
    }

    /** The node as the view shows it, with the given view flags. */
    public Node wrapDisplay(Node node, ViewFlags mode) {
        return new calc.Reference(node, mode);
    }

    /** A library function: name, parameters "x, y" and body lines, parsed as far as known. */
    public FunctionDef parseExecutor(String name, String params, String body) {
        try {
            FunctionDef def = new FunctionDef(name, new ExpressionParser().parseParameters(params), body);
            def.register(new DefaultCalcContext());
            return def;
        } catch (CalcException e) {
            throw fail(e);
        }
    }

    /** Evaluates one statement in the context; assignments and definitions change the context. */
    public static Evaluable run(Node node, CalcContext context) {
        if (node instanceof CommentNode) {
            Node inner = ((CommentNode) node).getNode();
            return inner instanceof EmptyExpr ? null : run(inner, context);
        }
        Variable var = assigned(node);
        if (var != null) {
            Evaluable value = ((BinaryBase) node).getRight().evaluate(context);
            context.setVar(var, value);
            return value;
        }
        if (node instanceof EqualNumeric && ((BinaryBase) node).getLeft() instanceof FunctionCall) {
            FunctionDef def = context.findFunction(((FunctionCall) ((BinaryBase) node).getLeft()).getName());
            if (def != null && def.getBodies(context).contains(((BinaryBase) node).getRight())) {
                context.onEvent(def);
                return null;
            }
        }
        return node.evaluate(context);
    }

    /** The variable an assignment "x = value" binds, or null. */
    private static Variable assigned(Node node) {
        if (node instanceof EqualNumeric || node instanceof MatrixEqual) {
            Node left = ((BinaryBase) node).getLeft();
            return left instanceof Variable ? (Variable) left : null;
        }
        return null;
    }

    private static boolean approximate(Evaluable v) {
        if (v instanceof ComplexValue) {
            return approximate(((ComplexValue) v).getReal()) || approximate(((ComplexValue) v).getImag());
        }
        return v instanceof RealNumber || v instanceof app.math.Decimal && !((app.math.Decimal) v).isExact();
    }

    private static RuntimeException fail(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
    }

    /** Solves expression = 0 for the variable. */
    public SolutionSet solveSystem(Expression expression, Reference variable, CalcContext context) {
        throw new UnsupportedOperationException("issue 5");
    }
}
