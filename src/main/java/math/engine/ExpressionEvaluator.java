/*
 * Turns lines of input into results and solves them for unknowns. parseString and evaluateTree
 * form the main path: run evaluates the node or binds it in the EvalState, and evaluateTree
 * chooses how the result is shown, as Equal, ApproxEqual or an exact form found by exact and
 * checked by agrees. When a line fails on an undefined variable and the settings are not verbose,
 * symbolic solves for that variable: equations go through solveSystem, and comparisons go through
 * intervals, which tests points between the roots with holds. solveSystem tries exact polynomial
 * roots first, then step-by-step inversion, then a numeric scan refined by Brent's method.
 */
package math.engine;

import app.config.DisplaySettings;
import app.eval.EvalState;
import app.math.ComplexValue;
import app.math.RealNumber;
import base.BinaryBase;
import calc.ApproxEqual;
import calc.BinaryExpression;
import calc.ExpressionList;
import calc.Implies;
import calc.Reducible;
import calc.UndefinedVariableException;
import app.math.BooleanConstant;
import expr.Subtract;
import matrix.ArgList;
import matrix.MatrixSymbol;
import interval.model.IntervalSet;
import interval.model.ListValue;
import interval.model.SpecialConstants;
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
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;
import calc.Solver;
import eval.Evaluation;
import expr.Negate;
import expr.Power;
import expr.Power2;
import expr2.Arithmetic;
import expr2.ArithmeticUtil;
import expr2.Compound;
import expr2.Polynomial;
import expr2.Quotient;
import expr2.RadicalTerm;
import expr2.SumExpression;
import expr2.Term;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;
import limit.Limit;
import limit.LimitPoint;
import limit.LimitValue;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BrentSolver;
import org.apache.commons.math3.analysis.solvers.LaguerreSolver;
import org.apache.commons.math3.complex.Complex;
import matrix.MatrixEqual;
import parser.ExpressionParser;
import wb.ViewFlags;

/** Front of the engine: parses, evaluates and solves. */
public class ExpressionEvaluator {
    /** Precision to which computed sides are rounded before a comparison. */
    public static final MathContext SHORT_CONTEXT = new MathContext(12);

    /** Numbers, operators and roots only. */
    private static final Pattern RADICALS = Pattern.compile("([-+*/()^\\d]|sqrt|cbrt|root\\[\\d+])+");

    /**
     * Read only for the verbose flag in evaluateTree and to build the parser in evaluateString.
     */
    protected DisplaySettings settings;

    public ExpressionEvaluator(DisplaySettings settings) {
        this.settings = settings;
    }

    /** Parses a line; a syntax error comes back unchecked, with the CalcException as its cause. */
    public Node parseString(String text, ExpressionParser parser) {
        try {
            return parser.parse(text);
        } catch (CalcException e) {
            // fail passes runtime exceptions on unchanged and wraps checked ones, so callers need
            // to catch only RuntimeException.
            throw fail(e);
        }
    }

    /**
     * Evaluates a parsed line in the state: an assignment binds its variable there, a function
     * definition gives no result, anything else gives "input = value" (≈ for an approximate value).
     */
    public Node evaluateTree(Node node, ExpressionParser parser, EvalState state) {
        try {
            // An empty comment line comes back as it is; otherwise the inner node is evaluated and
            // wrapped again with the same comment and annotation.
            if (node instanceof CommentNode) {
                CommentNode c = (CommentNode) node;
                return c.getNode() instanceof EmptyExpr ? node
                        : new CommentNode(c.getComment(), evaluateTree(c.getNode(), parser, state), c.getAnnotation());
            }
            // run has already bound an assignment in the state by this point; it returns null for
            // a function definition or an empty comment.
            Evaluable value = run(node, state);
            // For an assignment "x = 3+4" the comparison is made against the right side "3+4", not
            // the whole line.
            Node shown = assigned(node) != null ? ((BinaryBase) node).getRight() : node;
            // A value that prints the same as the shown input, such as a plain "5", leaves the
            // line as typed instead of "5 = 5".
            if (value == null || shown.isSameAs(value)) {
                return node;
            }
            // An exact form is looked for only when the value is approximate and the line is not
            // an assignment, since shown equals node only then.
            Node exact = approximate(value) && shown == node ? exact(node, state) : null;
            // The exact form replaces the decimal only when agrees finds that both have the same
            // numeric value.
            if (exact != null && agrees(exact, value)) {
                return new Equal(node, exact);
            }
            // Approximate means a RealNumber, an inexact Decimal, or a complex value with such a
            // part; these are shown with ≈.
            return approximate(value) ? new ApproxEqual(node, value) : new Equal(node, value);
        } catch (Exception e) {
            // Only an undefined variable, and only outside verbose mode, starts a symbolic
            // attempt; any other error, or a null result from symbolic, is rethrown through fail.
            Node s = e instanceof UndefinedVariableException && !settings.isVerbose() ? symbolic(node, ((UndefinedVariableException) e).getVariable(), state) : null;
            if (s != null) {
                return s;
            }
            throw fail(e);
        }
    }

    /**
     * A line with an unknown: an equation gives its roots, an inequality its solution intervals,
     * an expression its simplified form. Not with "Numbers only" (noAlgebra, the settings' verbose flag).
     */
    private Node symbolic(Node node, Variable unknown, CalcContext context) {
        // This indexed reference is the unknown for the solver, the intervals and the result
        // shown.
        Reference x = unknown.asIndexedRef();
        try {
            // Solves left - right = 0, preferring symbolic roots. No root gives FALSE, one root
            // gives "x = r", and several roots give a MatrixEqual of x against the list, as for
            // x^2 = 4 with its two roots.
            if (node instanceof EqualNumeric) {
                SolutionSet s = solveSystem(new Subtract((Expression) ((BinaryBase) node).getLeft(),
                        (Expression) ((BinaryBase) node).getRight()), x, context);
                List roots = s.isSymbolic() ? s.getSymbolicRoots() : s.getNumericRoots();
                return new Implies(node, roots.isEmpty() ? BooleanConstant.FALSE : roots.size() == 1
                        ? new EqualNumeric(x, (Expression) roots.get(0)) : new MatrixEqual(new MatrixSymbol(x), new ArgList(roots)));
            }
            // A single comparison or a chain of them; the result is the x values for which every
            // part holds.
            if (node instanceof BinaryExpression || node instanceof ExpressionList) {
                IntervalSet set = intervals((Reducible) node, x, context);
                set.sortIntervals();
                // a chain no x satisfies leaves an empty interval, (2,1) for 2<x<1; a result's bounds carry no typed place
                for (ListIterator<interval.model.Interval> i = set.getIntervals().listIterator(); i.hasNext(); ) {
                    interval.model.Interval v = i.next();
                    if (v.isEmpty()) {
                        i.remove();
                    } else {
                        i.set(new interval.model.Interval((Interval) v.getLower().evaluate(null), (Interval) v.getUpper().evaluate(null),
                                v.isLowerOpen(), v.isUpperOpen()));
                    }
                }
                // No interval gives FALSE, several intervals show the set itself, and one interval
                // is turned back into a relation on x by toReducible.
                return new Implies(node, set.size() == 0 ? BooleanConstant.FALSE : set.size() > 1 ? set
                        : ((interval.model.Interval) set.getIntervals().get(0)).toReducible(x, false));
            }
            // A plain expression with an unknown is shown as "input = simplified" only when
            // simplifying changed it.
            if (node instanceof Expression) {
                Expression s = ((Expression) node).simplify();
                return s.isSameAs(node) ? node : new Equal(node, s);
            }
        } catch (Exception e) {
            // not solvable: the line shows the unknown variable
        }
        // Null makes evaluateTree rethrow the original undefined-variable error.
        return null;
    }

    /** The values of x where the comparison holds: bounds given directly, or the regions between the roots. */
    private IntervalSet intervals(Reducible node, Reference x, CalcContext context) throws CalcException {
        // The first attempt reads the bounds straight from the comparison; the set is returned as
        // soon as addConstraint(s) reports success.
        IntervalSet set = new IntervalSet();
        if (node instanceof ExpressionList ? set.addConstraints((ExpressionList) node, x)
                : set.addConstraint((BinaryExpression) node, x)) {
            return set;
        }
        // Starts again with an empty set, so nothing from the failed direct attempt is carried
        // over.
        set = new IntervalSet();
        List<Interval> points = new ArrayList<>();
        for (Object c : node instanceof ExpressionList ? ((ExpressionList) node).getTerms() : List.of(node)) {
            // The sign of d = left - right can change only at its roots and, for quotients, at its
            // poles.
            Expression d = new Subtract((Expression) ((BinaryBase) c).getLeft(), (Expression) ((BinaryBase) c).getRight()).simplify();
            Arithmetic a = ArithmeticUtil.isArithmetic(d) ? ArithmeticUtil.toArithmetic(d) : null;
            // A sum is taken only for arithmetic that is neither a Quotient nor a Compound; poles
            // below depend on this.
            SumExpression sum = a instanceof Quotient || a instanceof Compound || a == null ? null : ArithmeticUtil.toSum(d);
            // the roots, and for a quotient the poles (the roots of 1/d), where the sign may change too
            boolean poles = a != null && (sum == null || !ArithmeticUtil.isPolynomial(sum) && ArithmeticUtil.isLaurentPolynomial(sum));
            for (Expression e : poles ? new Expression[] {d, new Power(Constants.ONE, d)} : new Expression[] {d}) {
                SolutionSet s = solveSystem(e, x, context);
                for (Object r : s.isSymbolic() ? s.getSymbolicRoots() : s.getNumericRoots()) {
                    // Symbolic roots are evaluated in an empty context; roots that do not come out
                    // as Interval, such as complex ones, are dropped.
                    Value v = r instanceof Value ? (Value) r : ((Expression) r).evaluate(new CalcContext());
                    if (v instanceof Interval) {
                        points.add((Interval) v);
                    }
                }
            }
        }
        // Ascending natural order, so the points split the real line into consecutive regions.
        points.sort(null);
        Interval lo = RealNumber.NEGATIVE_INFINITY;
        // With sorted points p0 < ... < pn the regions are (-inf, p0), (p0, p1), ..., (pn, +inf),
        // which gives one more pass than there are points.
        for (int i = 0; i <= points.size(); i++) {
            Interval hi = i < points.size() ? points.get(i) : RealNumber.POSITIVE_INFINITY;
            double a = NumberUtil.toDouble(lo), b = NumberUtil.toDouble(hi);
            // The test point is one below the first point, one above the last, or the midpoint
            // between two; with points {1, 3} the tests are 0, 2 and 4.
            double mid = i == 0 ? b - 1 : i == points.size() ? a + 1 : (a + b) / 2;
            if (points.isEmpty()) {
                // With no points there is one region, the whole line, and it is tested at 0.
                mid = 0;
            }
            // The endpoints are tested on their own so that, for example, x <= 3 closes the
            // interval at 3; the infinite ends are never tested.
            boolean lowIn = i > 0 && holds(node, x, lo, context), highIn = i < points.size() && holds(node, x, hi, context);
            // If the region holds, it is added with each end open where its endpoint fails.
            if (holds(node, x, new RealNumber(mid), context)) {
                set.add(new interval.model.Interval(lo, hi, !lowIn, !highIn));
            } else {
                // A region that fails can still have a satisfying right endpoint, as 0 does for
                // x^2 <= 0; that endpoint is added as a single closed point.
                if (highIn) {
                    set.add(new interval.model.Interval(hi, hi, false, false));
                }
            }
            lo = hi;
        }
        return set;
    }

    private static boolean holds(Reducible node, Reference x, Value at, CalcContext context) {
        // A fresh Evaluation over the context holds x, so the context's own binding of x is not
        // changed.
        Evaluation ev = new Evaluation(context);
        ev.setVar(x, at);
        try {
            // Any exception counts as false, so a point where the comparison is undefined is never
            // included.
            return node.evaluate(ev).isTrue();
        } catch (Exception e) {
            // undefined there, as at a pole
            return false;
        }
    }

    /** Parses and evaluates a line into the state; a line that fails leaves the state as it was. */
    public void evaluateString(String text, EvalState state) {
        // Null or blank lines are ignored.
        if (text != null && text.trim().length() > 0) {
            try {
                // A new parser is made for each line, bound to this state and these settings.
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
            // The parameters are parsed by a fresh default parser, and the definition is
            // registered with a newly made DefaultCalcContext rather than with any EvalState.
            FunctionDef def = new FunctionDef(name, new ExpressionParser().parseParameters(params), body);
            def.register(new DefaultCalcContext());
            return def;
        } catch (CalcException e) {
            throw fail(e);
        }
    }

    /** Evaluates one statement in the context; assignments and definitions change the context. */
    public static Evaluable run(Node node, CalcContext context) {
        // An empty comment has no value; any other comment is evaluated through its inner node.
        if (node instanceof CommentNode) {
            Node inner = ((CommentNode) node).getNode();
            return inner instanceof EmptyExpr ? null : run(inner, context);
        }
        Variable var = assigned(node);
        if (var != null) {
            // The right side is evaluated before the variable is bound, so "x = x + 1" reads the
            // old x.
            Evaluable value = ((BinaryBase) node).getRight().evaluate(context);
            context.setVar(var, value);
            return value;
        }
        // "f(x) = body" whose right side is already one of the bodies of f is a definition: the
        // context is told through onEvent, and there is no value to show.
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
        // Only "=" or a matrix "=" with a bare Variable on the left is an assignment; "2 = x" is
        // not.
        if (node instanceof EqualNumeric || node instanceof MatrixEqual) {
            Node left = ((BinaryBase) node).getLeft();
            return left instanceof Variable ? (Variable) left : null;
        }
        return null;
    }

    /**
     * The exact form of a line whose value is approximate, where the code has one: a limit's
     * infinity or symbolic value, or a simplification to numbers and radicals.
     */
    private static Node exact(Node node, CalcContext context) {
        try {
            // A limit is evaluated at its point and direction. An infinite result is returned as
            // that infinity, and a finite one as its simplified polynomial, but only when all its
            // constants are exact.
            if (node instanceof Limit) {
                Limit l = (Limit) node;
                LimitValue v = l.evaluateAt(new LimitPoint(l.getVariable(), l.getValue().evaluate(context), l.getDirection() > 0));
                return v.isInfinite() ? v.getValue() : exact(v.getPolynomial()) ? v.getPolynomial().simplify() : null;
            }
            // Any other line is simplified. A Value is kept only if it is exact. An Arithmetic is
            // kept only if its text is numbers, operators and roots and, ignoring "*", differs
            // from the input, so "2sqrt(2)" is not offered for "2*sqrt(2)".
            Node s = ((Expression) node).simplify();
            String text = s.toText(false);
            return s instanceof Value ? (approximate((Value) s) ? null : s) : s instanceof Arithmetic && RADICALS.matcher(text).matches()
                    && !text.replace("*", "").equals(node.toText(false).replace("*", "")) ? s : null;
        } catch (Exception e) {
            // Any failure, such as a node that is not an Expression, means there is no exact form.
            return null;
        }
    }

    /** An exact form is shown only where it has the line's value (a simplification may drop a unit). */
    private static boolean agrees(Node exact, Evaluable value) {
        try {
            // The values are equal, or within 1e-9 relative to the value; when the value's
            // magnitude is below 1 the bound is an absolute 1e-9. For a value of 1000 the
            // tolerance is 1e-6.
            double a = NumberUtil.toDouble((Value) exact), b = NumberUtil.toDouble((Value) value);
            return a == b || Math.abs(a - b) <= 1e-9 * Math.max(1, Math.abs(b));
        } catch (Exception e) {
            // If either side is not a Value, such as a radical expression, the cast fails and the
            // exact form is accepted unchecked.
            return true;
        }
    }

    private static boolean exact(Polynomial p) {
        // Exact only if every nested term, checked recursively, and the constant are exact.
        for (Object o : p.getOtherTerms()) {
            if (!exact((Polynomial) o)) {
                return false;
            }
        }
        return !approximate((Value) p.getConstant());
    }

    private static boolean approximate(Evaluable v) {
        if (v instanceof ComplexValue) {
            return approximate(((ComplexValue) v).getReal()) || approximate(((ComplexValue) v).getImag());
        }
        // A RealNumber always counts as approximate, a Decimal only when it is not exact, and
        // anything else as exact.
        return v instanceof RealNumber || v instanceof app.math.Decimal && !((app.math.Decimal) v).isExact();
    }

    private static RuntimeException fail(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
    }

    /**
     * Solves expression = 0 for the variable: a polynomial exactly up to its rational roots and a
     * quadratic rest, else numerically; other equations by inverting one step at a time.
     */
    public SolutionSet solveSystem(Expression expression, Reference variable, CalcContext context) {
        Expression e = expression.simplify();
        Arithmetic a = ArithmeticUtil.isArithmetic(e) ? ArithmeticUtil.toArithmetic(e) : null;
        // A Compound is first turned into a Quotient. For a quotient only the numerator is solved,
        // and the denominator is kept so that roots where it is zero can be dropped.
        if (a instanceof Compound)
            a = ((Compound) a).toQuotient();
        SumExpression den = a instanceof Quotient ? ((Quotient) a).getDenominator() : null;
        if (den != null)
            a = ((Quotient) a).getNumerator();
        // Null coefficients mean the expression is not a polynomial in the variable with numeric
        // coefficients.
        List<Value> c = a == null ? null : coefficients(ArithmeticUtil.toSum((Expression) a), variable);
        List roots = new ArrayList();
        boolean exact = true;
        if (c != null) {
            // polynomialRoots returns false when it had to fall back to numeric Laguerre roots.
            exact = polynomialRoots(c, roots);
        } else if (!inverts(e, variable, roots)) {
            exact = false;
            // invert may have added roots before it failed, for example the positive branch of an
            // even power, so these are discarded before the scan.
            roots.clear();
            scan(e, variable, context, roots);
        }
        List found = new ArrayList();
        for (Object r : roots) {
            // Exact roots are simplified; numeric ones are kept as computed.
            Expression x = exact ? ((Expression) r).simplify() : (Expression) r;
            // A root that makes the denominator zero is a pole, not a solution.
            if (den != null && NumberUtil.isZero(den.substitute(variable, x).simplify()))
                continue;
            // Equivalent roots are kept once. x^2 - 2x + 1 gives 1 from both signs of the
            // quadratic formula, and 1 is listed only once.
            boolean seen = false;
            for (Object f : found)
                seen |= ((Expression) f).isEquivalent(x);
            if (!seen)
                found.add(x);
        }
        // Exact results fill the symbolic roots and the others fill the numeric roots, which
        // matches the isSymbolic checks made by the callers.
        return exact ? new SolutionSet(found, null) : new SolutionSet(null, found);
    }

    /**
     * The coefficients from the lowest degree up (negative powers shift all up, as when multiplied
     * out), or null when the sum is not a polynomial in the variable with numeric coefficients.
     */
    private static List<Value> coefficients(SumExpression s, Reference variable) {
        List<Value> c = new ArrayList<>();
        // low is the most negative integer degree, or 0 if there is none. For x + 1/x, low is -1.
        int low = 0;
        for (Object o : s.getTerms()) {
            Interval p = ArithmeticUtil.toTerm((Term) o).degreeIn(variable);
            if (NumberUtil.isInteger(p) && p.getSignum() < 0)
                low = Math.min(low, NumberUtil.toInteger(p).toBigInteger().intValue());
        }
        for (Object o : s.getTerms()) {
            Term t = ArithmeticUtil.toTerm((Term) o);
            Interval p = t.degreeIn(variable);
            // null for a coefficient that is not a number, another variable, a factor other than
            // the coefficient and one power of the variable, a non-integer degree, or a degree
            // beyond 100 either way.
            if (!(t.coefficient instanceof Value) || t.variables().size() > (NumberUtil.isZero(p) ? 0 : 1)
                    || t.getFactors().size() > (NumberUtil.isOne(t.coefficient) ? 0 : 1) + (NumberUtil.isZero(p) ? 0 : 1)
                    || !NumberUtil.isInteger(p) || low < -100 || NumberUtil.toInteger(p).toIndex() > 100)
                return null;
            // The slot is shifted by -low. For x + 1/x the terms land at slots 2 and 0, giving [1,
            // 0, 1], which is x^2 + 1 after multiplying by x.
            int k = NumberUtil.toInteger(p).toBigInteger().intValue() - low;
            while (c.size() <= k)
                c.add(Constants.ZERO);
            // Like powers are added into the same slot.
            c.set(k, c.get(k).add(t.coefficient));
        }
        // Trailing zeros are trimmed so that the last entry is the leading coefficient.
        while (!c.isEmpty() && NumberUtil.isZero(c.get(c.size() - 1)))
            c.remove(c.size() - 1);
        // null for a zero sum or a plain constant; 1/x still gives [1], so it is reported as exact
        // with no roots rather than scanned.
        return c.isEmpty() || c.size() < 2 && low == 0 ? null : c;
    }

    /** Exact roots where the coefficients are exact: zero, rational roots, then a linear or quadratic rest. */
    private static boolean polynomialRoots(List<Value> c, List roots) {
        // A constant has no roots, and this counts as exact.
        if (c.size() < 2)
            return true;
        boolean rational = true;
        for (Value v : c)
            rational &= v instanceof Constants || v instanceof RationalNumber;
        if (rational) {
            // Works on a copy, so the caller's list is not changed by the removals below.
            c = new ArrayList<>(c);
            // A zero constant means 0 is a root, added once; all the low zero coefficients are
            // then stripped, which divides by x^k. x^3 - x^2 = [0, 0, -1, 1] gives root 0, then
            // [-1, 1].
            if (NumberUtil.isZero(c.get(0)))
                roots.add(Constants.ZERO);
            while (c.size() > 1 && NumberUtil.isZero(c.get(0)))
                c.remove(0);
            // While the degree is 3 or more, each rational root found is divided out and the
            // search starts again on the quotient, so a repeated root is found once per pass. The
            // loop stops when no candidate is a root.
            for (boolean more = true; more && c.size() > 3; ) {
                more = false;
                for (Value r : candidates(c))
                    if (NumberUtil.isZero(horner(c, r, null))) {
                        List<Value> q = new ArrayList<>();
                        horner(c, r, q);
                        c = q;
                        roots.add(r);
                        more = true;
                        break;
                    }
            }
            // Linear rest: -c0/c1.
            if (c.size() == 2) {
                roots.add(c.get(0).negate().divide(c.get(1)));
                return true;
            }
            if (c.size() == 3) {
                // a2 = 2a and d = b^2 - 2*a2*c = b^2 - 4ac. The roots are -b/(2a) plus or minus
                // sqrt(d)/(2a). For x^2 - 2, d = 8 and w = sqrt(8)/2.
                Value a2 = c.get(2).multiply(Constants.TWO), d = c.get(1).multiply(c.get(1))
                        .subtract(Constants.TWO.multiply(a2).multiply(c.get(0)));
                Term mid = new Term(c.get(1).negate().divide(a2));
                Expression root = new RadicalTerm((Interval) d, 2).simplify();
                Term w = ArithmeticUtil.toTerm(root).multiplyBy(Constants.ONE.divide(a2));
                roots.add(mid.add(w));
                roots.add(mid.subtract(w));
                return true;
            }
            // Only the zero stripping can leave one entry, as x^2 = [0, 0, 1] does, leaving [1]
            // with its root 0 already added.
            if (c.size() < 2)
                return true;
        }
        // Reached for non-rational coefficients, or for a rational rest of degree 3 or more with
        // no rational root left. The roots already added stay, but the result is then numeric.
        double[] d = new double[c.size()];
        for (int i = 0; i < d.length; i++)
            d[i] = NumberUtil.toDouble(c.get(i));
        for (Complex z : new LaguerreSolver().solveAllComplex(d, 0))
            roots.add(Math.abs(z.getImaginary()) < 1e-10 * Math.max(1, Math.abs(z.getReal())) ? new RealNumber(z.getReal())
                    : new ComplexValue(new RealNumber(z.getReal()), new RealNumber(z.getImaginary())));
        return false;
    }

    /** +-p/q for p dividing the lowest and q the highest coefficient, both made whole. */
    private static List<Value> candidates(List<Value> c) {
        // l is the least common multiple of all the denominators, built as l / gcd(l, d) * d.
        BigInteger l = BigInteger.ONE;
        for (Value v : c)
            l = l.divide(l.gcd(NumberUtil.toRational(v).getDenominator())).multiply(NumberUtil.toRational(v).getDenominator());
        // Multiplying by l makes the coefficients whole; only the absolute values of the end
        // coefficients are used.
        BigInteger a0 = NumberUtil.toRational(c.get(0).multiply(new Constants(l))).getNumerator().abs();
        BigInteger an = NumberUtil.toRational(c.get(c.size() - 1).multiply(new Constants(l))).getNumerator().abs();
        List<Value> list = new ArrayList<>();
        // Above 40 bits no candidates are tried, which keeps the divisor search bounded.
        if (a0.bitLength() > 40 || an.bitLength() > 40)
            return list;
        // Every +-p/q is reduced; with a0 = 6 and an = 2 that is +-1, +-6, +-2, +-3 over 1 and
        // over 2, and duplicates are allowed.
        for (long p : divisors(a0.longValue()))
            for (long q : divisors(an.longValue())) {
                list.add(new RationalNumber(new Constants(p), new Constants(q)).reduce());
                list.add(new RationalNumber(new Constants(-p), new Constants(q)).reduce());
            }
        return list;
    }

    private static List<Long> divisors(long n) {
        List<Long> list = new ArrayList<>();
        // Divisors come in pairs (i, n/i) up to the square root, unsorted; 12 gives 1, 12, 2, 6,
        // 3, 4.
        for (long i = 1; i * i <= n && i < 1000000; i++)
            if (n % i == 0) {
                list.add(i);
                if (i != n / i)
                    list.add(n / i);
            }
        return list;
    }

    /** The value at x; the quotient by (variable - x) goes to q when given. */
    private static Value horner(List<Value> c, Value x, List<Value> q) {
        Value r = Constants.ZERO;
        // The coefficients run lowest first, so r starts from the highest. Each partial sum but
        // the last is a quotient coefficient. For x^2 + x - 2 = [-2, 1, 1] at x = 1, q becomes [2,
        // 1], which is x + 2, and the value is 0.
        for (int i = c.size() - 1; i >= 0; i--) {
            r = r.multiply(x).add(c.get(i));
            if (q != null && i > 0)
                q.add(0, r);
        }
        return r;
    }

    /** Whether e = 0 was taken apart; a step that fails (as 0^-1 does) counts as not. */
    private static boolean inverts(Expression e, Reference v, List roots) {
        try {
            // The equation starts as e = 0 at depth 0.
            return invert(e, Constants.ZERO, v, roots, 0);
        } catch (Exception failed) {
            return false;
        }
    }

    /** Takes lhs = rhs apart down to the variable with the calc.Solver inversions. */
    private static boolean invert(Expression lhs, Expression rhs, Reference v, List roots, int depth) {
        // Each step simplifies, so it sees the shape of the rearranged side.
        lhs = lhs.simplify();
        // Depth is capped at 20; the variable must be on the left and nowhere on the right.
        if (depth > 20 || !dependsOn(lhs, v) || dependsOn(rhs, v))
            return false;
        if (lhs.isEquivalent(v)) {
            // A list on the right gives several roots, and the empty set gives none; both count as
            // success.
            if (rhs instanceof ListValue) {
                roots.addAll(((ListValue) rhs).getElements());
            } else if (rhs != SpecialConstants.EMPTY) {
                roots.add(rhs);
            }
            return true;
        }
        // Nodes that can invert themselves give an equation one step closer to the variable; a
        // null from solveFor means failure.
        if (lhs instanceof Solver) {
            EqualNumeric eq = ((Solver) lhs).solveFor(rhs);
            return eq != null && invert((Expression) eq.getLeft(), (Expression) eq.getRight(), v, roots, depth + 1);
        }
        // Exactly one term may contain the variable; the others move right as rhs - rest. A second
        // dependent term ends the attempt.
        if (lhs instanceof SumExpression) {
            Term with = null;
            SumExpression rest = new SumExpression();
            for (Object o : ((SumExpression) lhs).getTerms()) {
                if (!dependsOn((Term) o, v))
                    rest = rest.addTerm((Term) o);
                else if (with == null)
                    with = (Term) o;
                else
                    return false;
            }
            return with != null && invert(with, new expr.Subtract(rhs, rest).simplify(), v, roots, depth + 1);
        }
        if (lhs instanceof Term) {
            Term t = ArithmeticUtil.toTerm(lhs);
            if (!NumberUtil.isOne(t.coefficient))
                return invert(t.scaleBy(t.coefficient), new Power(rhs, t.coefficient).simplify(), v, roots, depth + 1);
            Map f = t.getFactors();
            // Only a single factor base^p can be inverted here.
            if (f.size() != 1)
                return false;
            Map.Entry en = (Map.Entry) f.entrySet().iterator().next();
            Interval p = (Interval) en.getValue();
            // r = rhs^(1/p), so x^2 = 9 continues with x = 9^(1/2).
            Expression base = (Expression) en.getKey(), r = new Power2(rhs, Constants.ONE.divide(p)).simplify();
            boolean even = NumberUtil.isInteger(p) && !NumberUtil.toInteger(p).toBigInteger().testBit(0);
            boolean ok = invert(base, r, v, roots, depth + 1);
            // For an even integer power the negative branch is solved too, and both must succeed,
            // giving 3 and -3 for x^2 = 9.
            return even ? ok && invert(base, new Negate(r).simplify(), v, roots, depth + 1) : ok;
        }
        return false;
    }

    private static boolean dependsOn(Expression e, Reference v) {
        // An expression depends on v when substituting 0 for v changes it.
        return !e.substitute(v, Constants.ZERO).isSameAs(e);
    }

    /** Sign changes over -100..100, refined with Brent's method. */
    private static void scan(final Expression e, final Reference v, final CalcContext context, List roots) {
        UnivariateFunction f = new UnivariateFunction() {
            // Each sample evaluates in a fresh Evaluation; any runtime error gives NaN, and a
            // product with NaN is never below 0, so such a step is skipped.
            public double value(double x) {
                Evaluation ev = new Evaluation(context);
                ev.setVar(v, new RealNumber(x));
                try {
                    return NumberUtil.toDouble(e.evaluate(ev));
                } catch (RuntimeException ex) {
                    return Double.NaN;
                }
            }
        };
        // Only [-100, 100] is searched, in steps of 0.05; roots outside that range are never
        // found.
        double step = 0.05, prev = f.value(-100);
        for (double x = -100 + step; x <= 100; x += step) {
            double y = f.value(x);
            // An exact zero at the previous sample is taken as a root directly.
            if (prev == 0)
                roots.add(new RealNumber(x - step));
            else if (prev * y < 0 && Math.abs(prev) < 1e6 && Math.abs(y) < 1e6)
                roots.add(new RealNumber(new BrentSolver(1e-14).solve(200, f, x - step, x)));
            prev = y;
        }
    }
}
