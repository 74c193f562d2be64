/*
 * parse resets the cursor, the span count and the warning flag, cuts the line at "//", and
 * descends from statement through relation, binary, unary, postfix and power to primary, which
 * branches to number, matrix, identifier, special, cond and derivative. Every method shares one
 * cursor pos over text, bounded by end; methods skip whitespace before reading and restore a saved
 * pos when a look-ahead fails. While a function body, a definition's body or a lim or sum body is
 * parsed, context is swapped for one that shadows the bound names, and a finally block restores
 * it. The static FUNCTIONS table is filled once, when the class loads, by building each function
 * on sample arguments.
 */
package parser;

import angle.Converter;
import app.config.DisplaySettings;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import app.math.NumberUtil;
import app.trig.*;
import base.BinaryBase;
import base.Equatable;
import base.FunctionBase;
import calc.ApproxEqual;
import calc.BinaryExpression;
import calc.CalcContext;
import calc.CalcException;
import calc.CommentNode;
import calc.EmptyExpr;
import calc.Equal;
import calc.EqualNumeric;
import calc.ExpressionList;
import calc.GreaterOrEqual;
import calc.GreaterThan;
import calc.LessOrEqual;
import calc.LessThan;
import calc.Node;
import calc.NotEqual;
import calc.Variable;
import eval.Evaluation;
import eval.FunctionDef;
import expr.*;
import hyperbolic.*;
import limit.Integral;
import limit.Limit;
import limit.PartialDerivative;
import math.stats.*;
import matrix.*;
import meta.Annotation;
import meta.Annotations;
import meta.GroupStyle;
import meta.Options;
import meta.Settings;
import wb.ViewFlags;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns one line of text into a node tree, by recursive descent. The syntax is the one the nodes
 * print: operators bind as their node's precedence says (sum 120, explicit product and ÷ 130,
 * range 135, implicit product and / 140, signs and postfix operators 160, ^ 180). Each node gets
 * its source span; variables and functions are looked up in the context, where a line's
 * definitions are also recorded so that the next lines parse against them.
 */
public class ExpressionParser {
    /** Builds a named function from its arguments. */
    interface Builder {
        /**
         * Gets the parser itself so a builder can use its scalar, one and converter helpers; the
         * span is null when add builds a sample.
         */
        Node build(ExpressionParser p, List<Node> args, Annotation span) throws CalcException;
    }

    /**
     * Constructor shapes for the four groups in the static block: one scalar, one scalar with an
     * angle converter, one matrix, or an argument list.
     */
    interface F1 { Node make(Expression a, Annotation s); }
    interface FT { Node make(Expression a, Converter c, Annotation s); }
    interface FM { Node make(MatrixExpr a, Annotation s); }
    interface FN { Node make(List a, Annotation s); }

    /** Built-in functions under the names their classes give themselves. */
    static final Map<String, Builder> FUNCTIONS = new HashMap<>();
    /**
     * Names that take a bracketed part before their arguments and are parsed by special; a
     * definition may not use them as function names.
     */
    static final List<String> SPECIAL = Arrays.asList("lim", "int", "sum", "root", "log");
    /**
     * Looks ahead after a "d" for an optional "^ order", then "/", then "d" and a letter, as in
     * d/dx or d^2/dx^2.
     */
    static final Pattern DERIVATIVE = Pattern.compile("(\\^\\s*\\w+)?\\s*/\\s*d\\p{L}");
    /**
     * Integers, decimals with or without a leading digit (.5), and an exponent written only with a
     * capital E, as in 1.5E-3; a sign is left to unary.
     */
    static final Pattern NUMBER = Pattern.compile("(?:\\d+(?:\\.\\d+)?|\\.\\d+)(?:E[+-]?\\d+)?");
    /**
     * The "2/3" of a mixed number, after spaces or tabs; the look-ahead refuses a following digit
     * or dot, so "1 2/3.5" is not read as mixed.
     */
    static final Pattern MIXED = Pattern.compile("[ \\t]+(\\d+)/(\\d+)(?![\\d.])");
    /**
     * name(x, y) = but not ==, with letters for the name and each parameter starting with a letter
     * and then holding letters or digits.
     */
    static final Pattern DEFINITION = Pattern.compile(
            "(\\p{L}+)\\s*\\(\\s*(\\p{L}[\\p{L}\\d]*(?:\\s*,\\s*\\p{L}[\\p{L}\\d]*)*)?\\s*\\)\\s*=(?!=)");
    /**
     * A name, an optional digit subscript and an optional [..] subscript, then "=" not followed by
     * "=", "<" or ">"; any other left side falls through to relation.
     */
    static final Pattern ASSIGNMENT = Pattern.compile("(\\p{L}+)(\\d*)(\\[[^\\]]*\\])?\\s*=(?![=<>])");

    static {
        // Each of these builders demands exactly one argument, which one enforces, and makes it
        // scalar.
        for (F1 f : new F1[] {AbsExpression::new, BinaryFunction::new, Cbrt::new, CeilFunction::new,
                expr.Decimal::new, Floor::new, Frac::new, HexFunction::new, LnFunction::new, LogFunction::new,
                OctFunction::new, Sqrt::new, Truncate::new, (a, s) -> new Sign(a, false, s), Dms::new,
                ArcSin::new, ArcCos::new, ArcTan::new, ArcCot::new, ArcSec::new, ArcCsc::new, Sinh::new,
                Cosh::new, Tanh::new, Coth::new, Sech::new, Csch::new, ArcSinh::new, ArcCosh::new,
                ArcTanh::new, ArcCoth::new, ArcSech::new, ArcCsch::new, IdentityMatrix::new}) {
            add((p, a, s) -> f.make(p.scalar(p.one(a)), s), 1);
        }
        for (FT f : new FT[] {Sin::new, Cos::new, Tan::new, Cot::new, Sec::new, Csc::new}) {
            // The trigonometric constructors also get the converter, so the angle unit in the
            // settings applies when the node is built.
            add((p, a, s) -> f.make(p.scalar(p.one(a)), p.converter(), s), 1);
        }
        for (FM f : new FM[] {Determinant::new, TraceFunction::new, Rank::new, Norm::new, Adjugate::new,
                EigenvalueFunction::new}) {
            // The single argument is made a matrix by Matrices.toMatrix before the constructor
            // sees it.
            add((p, a, s) -> f.make(Matrices.toMatrix(p.one(a)), s), 1);
        }
        for (FN f : new FN[] {GcdFunction::new, LcmFunction::new, ModFunction::new, CombinationFunction::new,
                Round::new, MinFunction::new, MaxFunction::new, MedianFunction::new, ModeFunction::new,
                QuantileFunction::new, SortFunction::new, LengthFunction::new,
                (a, s) -> new MeanFunction(a, true, s), (a, s) -> new MeanFunction(a, false, s),
                (a, s) -> new VarianceFunction(a, true, s), (a, s) -> new VarianceFunction(a, false, s),
                (a, s) -> new CovarianceFunction(a, true, s), (a, s) -> new CovarianceFunction(a, false, s),
                (a, s) -> new CorrelationFunction(a, true, s), (a, s) -> new CorrelationFunction(a, false, s)}) {
            // Any number of arguments, each made scalar; the count of 2 given to add only sizes
            // the sample built there.
            add((p, a, s) -> f.make(p.scalars(a), s), 2);
        }
    }

    /** Files a builder under the name its node reports. */
    private static void add(Builder b, int count) {
        try {
            // A sample node is built on count copies of ONE, with a fresh parser and no span, only
            // to learn the name it reports. The name comes from Equatable or FunctionBase getName,
            // and since FUNCTIONS is a HashMap, a later builder reporting the same name replaces
            // the earlier one.
            Node n = b.build(new ExpressionParser(), Collections.nCopies(count, Constants.ONE), null);
            FUNCTIONS.put(n instanceof Equatable ? ((Equatable) n).getName() : ((FunctionBase) n).getName(), b);
        } catch (CalcException e) {
            // A sample that fails to build aborts class initialisation, so every builder must
            // accept ONE arguments.
            throw new IllegalStateException(e);
        }
    }

    protected CalcContext context;
    protected DisplaySettings settings;
    private String text;
    /**
     * pos is the cursor shared by all methods; end is the line length or the index of "//"; count
     * is the number of spans mark handed out.
     */
    private int pos, end, count;
    /**
     * Set when a missing closing bracket or operand was tolerated; reset at the start of each
     * parse.
     */
    private boolean warnings;

    public ExpressionParser() {
        this(null, null);
    }

    public ExpressionParser(CalcContext context) {
        this(context, null);
    }

    public ExpressionParser(CalcContext context, DisplaySettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /** The number of source spans the last parse handed out. */
    public int getCount() {
        return count;
    }

    /** True when the last parse had to mend the text (a bracket closed, an operand missing). */
    public boolean hasWarnings() {
        return warnings;
    }

    /** The view flags a parsed line is shown with. */
    public ViewFlags getDisplayMode() {
        return settings == null ? null : settings.getEditStyle();
    }

    /** Formats the computed values of a line's result as the display settings ask. */
    public Node finish(Node node) {
        // A CommentNode is rebuilt around its formatted inner node with its comment and annotation
        // kept; only the right side of Equal and ApproxEqual is formatted, and every other node
        // comes back unchanged.
        if (node instanceof CommentNode) {
            CommentNode c = (CommentNode) node;
            return new CommentNode(c.getComment(), finish(c.getNode()), c.getAnnotation());
        }
        if (node instanceof Equal) {
            return new Equal(((BinaryBase) node).getLeft(), format(((BinaryBase) node).getRight()));
        }
        if (node instanceof ApproxEqual) {
            return new ApproxEqual(((BinaryBase) node).getLeft(), format(((BinaryBase) node).getRight()));
        }
        return node;
    }

    private Node format(Node node) {
        // With no settings, or for a symbolic non-Value result, nothing is changed.
        if (settings == null || !(node instanceof Value)) {
            return node;
        }
        Value v = (Value) node;
        if (v instanceof RationalNumber && settings.isFixedFraction()) {
            BigInteger n = ((RationalNumber) v).getNumerator(), d = ((RationalNumber) v).getDenominator();
            BigInteger[] qr = n.abs().divideAndRemainder(d.abs());
            // Proper fractions and whole results are left as they are: 2/3 has quotient 0 and 6/3
            // has remainder 0.
            if (qr[0].signum() == 0 || qr[1].signum() == 0) {
                return v;
            }
            Annotations a = new Annotations();
            a.implicit = true;
            // The mixed form comes from a result, not from the source text, so its start is set to
            // -1 and mark is not called.
            a.start = -1;
            Expression mixed = new SumExpression(new Constants(qr[0]),
                    new RationalNumber(new Constants(qr[1]), new Constants(d.abs())), a);
            // Worked case -7/3: the magnitudes give quotient 2 and remainder 1, so 2 + 1/3 is
            // built and, because numerator and denominator signs differ, wrapped in Negate.
            return n.signum() * d.signum() < 0 ? new Negate(mixed) : mixed;
        }
        if (settings.getNumberFormat() != DisplaySettings.NumberFormat.AUTO) {
            v = NumberUtil.withFormat(v, settings.getNumberFormat());
        }
        // Rounding to the set precision applies only to RealNumber and to inexact Decimal, so
        // exact values keep every digit; it runs after the number format is applied.
        if (settings.getPrecision() > 0 && (v instanceof RealNumber
                || v instanceof app.math.Decimal && !((app.math.Decimal) v).isExact())) {
            v = NumberUtil.round(v, new MathContext(settings.getPrecision()));
        }
        return v;
    }

    /** Parses one line; a "//" starts a comment that runs to the end. */
    public Node parse(String text) throws CalcException {
        this.text = text;
        pos = count = 0;
        warnings = false;
        // Everything from the first "//" is comment, so end stops there and no scanner reads past
        // it.
        int c = text.indexOf("//");
        end = c < 0 ? text.length() : c;
        // A blank or comment-only line gives EmptyExpr(true) instead of a "Missing operand" error.
        Node node = skip() == end ? new EmptyExpr(true) : statement();
        // Text left before end means the grammar stopped early, as at an unmatched ")".
        if (skip() < end) {
            throw error("Unexpected '" + text.charAt(pos) + "'");
        }
        // The comment keeps the text after "//", with a span that runs to the end of the whole
        // line.
        return c < 0 ? node : new CommentNode(text.substring(c + 2), node, mark(new Annotation(), c, text.length()));
    }

    /** The parameters of a function, written "x, y". */
    public List parseParameters(String params) throws CalcException {
        List<Variable> result = new ArrayList<>();
        // A null string gives no parameters, and empty pieces between commas are skipped; each
        // piece is parsed as a whole line, which resets count and warnings each time.
        for (String p : params == null ? new String[0] : params.split(",")) {
            if (p.trim().length() > 0) {
                Node n = parse(p);
                // A piece such as 2 or x+1 is refused, reported at position 0.
                if (!(n instanceof Variable)) {
                    throw new SyntaxException("Not a parameter: " + p, 0);
                }
                result.add((Variable) n);
            }
        }
        return result;
    }

    /** Parses the lines of a function body with the parameters as plain variables. */
    public List parseBody(String body, List parameters) throws CalcException {
        CalcContext outer = context;
        // Lines are parsed against the shadowing context, so a parameter name bound on another
        // line still reads as a plain variable; the finally restores the outer context even when a
        // line fails.
        context = shadow(parameters);
        try {
            List<Node> result = new ArrayList<>();
            for (String line : body.split("\n")) {
                if (line.trim().length() > 0) {
                    result.add(parse(line));
                }
            }
            return result;
        } finally {
            context = outer;
        }
    }

    /** A context in which the given variables are unbound, whatever the outer context holds. */
    private CalcContext shadow(List vars) {
        // With no context a DefaultCalcContext is used, otherwise an Evaluation over the outer
        // context; each given variable is then set to null in it.
        CalcContext c = context == null ? new eval.DefaultCalcContext() : new Evaluation(context);
        for (Object v : vars) {
            c.setVar((Variable) v, null);
        }
        return c;
    }

    private Node statement() throws CalcException {
        int start = pos;
        Matcher m = DEFINITION.matcher(text).region(pos, end);
        // The definition form is taken only when the name is neither a built-in nor a special
        // name, so such a line is parsed as an assignment or relation instead.
        if (m.lookingAt() && !FUNCTIONS.containsKey(m.group(1)) && !SPECIAL.contains(m.group(1))) {
            return define(m.group(1), start);
        }
        m = ASSIGNMENT.matcher(text).region(pos, end);
        if (m.lookingAt()) {
            // Only the name is stepped over here; variable then reads any subscript the pattern
            // allowed, and the pos++ below steps over the "=" the pattern guarantees.
            pos += m.group(1).length();
            Node var = variable(m.group(1), start);
            skip();
            pos++;
            Node value = binary(0);
            Annotations a = mark(new Annotations(), start);
            Variable key = (Variable) var;
            Node old = context == null ? null : context.getVar(key);
            // The assigned value decides the target's kind: a matrix value makes it a
            // MatrixSymbol, and a non-matrix value given to a name read as a matrix makes it a
            // Reference.
            if (value instanceof MatrixExpr) {
                var = new MatrixSymbol(key.getName(), key.getSubscript(), key.getAnnotation());
            } else if (var instanceof MatrixSymbol) {
                var = new Reference(key.getName(), key.getSubscript(), key.getAnnotation());
            }
            // The context is written only when the name had no value, or when its value changes
            // between matrix and non-matrix; variable consults that value to decide how later
            // lines read the name.
            if (context != null && (old == null || old instanceof MatrixExpr != value instanceof MatrixExpr)) {
                context.setVar((Variable) var, value);
            }
            return value instanceof MatrixExpr ? new MatrixEqual((MatrixExpr) var, (MatrixExpr) value, a)
                    : new EqualNumeric((Expression) var, scalar(value), a);
        }
        return relation();
    }

    /** name(x, y) = body: the function is known from here on, to its own body as well. */
    private Node define(String name, int start) throws CalcException {
        // DEFINITION already matched this shape, so the steps over "(", ")" and "=" are plain
        // increments; each parameter is a run of letters and digits, and a comma between
        // parameters is accepted.
        pos += name.length();
        skip();
        pos++;
        List<Node> params = new ArrayList<>();
        while (skip() < end && text.charAt(pos) != ')') {
            int s = pos;
            while (pos < end && Character.isLetterOrDigit(text.charAt(pos))) {
                pos++;
            }
            params.add(new Reference(text.substring(s, pos), null, mark(new Annotation(), s, pos)));
            skip();
            accept(",");
        }
        pos++;
        Annotation span = mark(new Annotation(), start, pos);
        skip();
        pos++;
        // The definition is announced with an empty body list before the body is parsed, so
        // identifier can already find the name and a recursive call inside the body becomes a
        // FunctionCall.
        FunctionDef def = new FunctionDef(name, params, new ArrayList());
        if (context != null) {
            context.onEvent(def);
        }
        CalcContext outer = context;
        // Parameters are shadowed during the body, so x in f(x)=x^2 is the parameter even when x
        // was bound on an earlier line.
        context = shadow(params);
        Node body;
        try {
            body = binary(0);
        } finally {
            context = outer;
        }
        // The body goes into the same def object the context was given through onEvent.
        def.getBodies(null).add(body);
        return new EqualNumeric(new expr.FunctionCall(def, params, span), scalar(body), mark(new Annotations(), start));
    }

    /** Comparisons, chained as in a<b<=c. */
    private Node relation() throws CalcException {
        int start = skip();
        Node left = binary(0), result = null;
        // Two-character operators are tried before "<", ">" and "=", so "<=" is never read as "<"
        // followed by "="; "<>" and "≠" both fall to NotEqual.
        for (String op; (op = match("<=", "\u2264", ">=", "\u2265", "<>", "\u2260", "=", "<", ">")) != null; ) {
            Node right = binary(0);
            Annotations a = mark(new Annotations(), start);
            Node cmp;
            // Only "=" has a matrix form; for any other comparison both sides go through scalar.
            if (op.equals("=") && (left instanceof MatrixExpr || right instanceof MatrixExpr)) {
                cmp = new MatrixEqual(Matrices.toMatrix(left), Matrices.toMatrix(right), a);
            } else {
                Expression l = scalar(left), r = scalar(right);
                switch (op) {
                    case "=": cmp = new EqualNumeric(l, r, a); break;
                    case "<": cmp = new LessThan(l, r, a); break;
                    case ">": cmp = new GreaterThan(l, r, a); break;
                    case "<=": case "\u2264": cmp = new LessOrEqual(l, r, a); break;
                    case ">=": case "\u2265": cmp = new GreaterOrEqual(l, r, a); break;
                    default: cmp = new NotEqual(l, r, a);
                }
            }
            if (result == null) {
                result = cmp;
            } else if (!(cmp instanceof BinaryExpression) || result instanceof MatrixEqual) {
                throw error("Cannot chain " + op);
            } else if (result instanceof ExpressionList) {
                ((ExpressionList) result).getTerms().add(cmp);
            } else {
                result = new ExpressionList((BinaryExpression) result, (BinaryExpression) cmp,
                        mark(new Annotation(), start, pos));
            }
            // The right operand becomes the next left one, so in a<b<=c both comparisons use b.
            left = right;
        }
        return result == null ? left : result;
    }

    /** Binary operators of at least the given precedence, left to right. */
    private Node binary(int min) throws CalcException {
        // Precedence climbing: an operator is taken only when its precedence is at least min, and
        // its right side is read with prec + 1, so equal operators group to the left; 1-2-3 gives
        // (1-2)-3.
        int start = skip();
        Node left = unary();
        while (true) {
            int save = pos;
            skip();
            String op;
            int prec;
            // ".." makes a range at 135, between the explicit products at 130 and the implicit
            // ones at 140.
            if (text.startsWith("..", pos)) {
                op = "..";
                prec = 135;
            } else if ((at('+') || at('-') && !text.startsWith("->", pos)) && !closesAfter(pos + 1)) {
                op = text.substring(pos, pos + 1);
                prec = 120;
            } else if (at('*') || at('\u00d7') || at('\u00b7') || at('\u00f7')) {
                op = text.substring(pos, pos + 1);
                prec = 130;
            } else if (at('/')) {
                op = "/";
                prec = 140;
            } else if (startsOperand(save)) {
                op = "";
                prec = 140;
            } else {
                pos = save;
                return left;
            }
            if (prec < min) {
                pos = save;
                return left;
            }
            pos += op.length();
            Node right = binary(prec + 1);
            // Every combined node's span starts where the left operand started, so the spans along
            // a chain share one start.
            left = combine(op, left, right, mark(new Annotations(), start));
        }
    }

    private Node combine(String op, Node l, Node r, Annotations a) throws CalcException {
        // A matrix on either side selects the matrix node, both operands passing through
        // Matrices.toMatrix; otherwise both go through scalar. The Annotations flags record how
        // the operator was written.
        boolean m = l instanceof MatrixExpr || r instanceof MatrixExpr;
        switch (op) {
            case "+":
                return m ? new matrix.Plus(Matrices.toMatrix(l), Matrices.toMatrix(r), a) : new SumExpression(scalar(l), scalar(r), a);
            case "-":
                return m ? new MatrixDifference(Matrices.toMatrix(l), Matrices.toMatrix(r), a) : new Subtract(scalar(l), scalar(r), a);
            case "..":
                return new RangeExpression(scalar(l), scalar(r), a);
            case "/":
            case "\u00f7":
                a.plusMode = a.conjugate = op.equals("/");
                return m ? new MatrixMultiply(Matrices.toMatrix(l), Matrices.toMatrix(r), a) : new Power(scalar(l), scalar(r), a);
            default:
                a.implicit = a.elementwise = op.isEmpty();
                a.dotted = a.transposed = op.equals("\u00b7");
                return m ? new MatrixSum(Matrices.toMatrix(l), Matrices.toMatrix(r), a) : new Product(scalar(l), scalar(r), a);
        }
    }

    /** Prefix signs. */
    private Node unary() throws CalcException {
        int start = skip();
        // Signs recurse into unary, so --x nests, and since postfix and power are read beneath
        // them a sign binds looser than ^: -2^2 is -(2^2).
        if (accept("-")) {
            Node o = unary();
            Settings s = mark(new Settings(), start, pos);
            return o instanceof MatrixExpr ? new MatrixNegate((MatrixExpr) o, s) : new Negate(scalar(o), s);
        }
        if (accept("+")) {
            Node o = unary();
            return new expr.Plus(scalar(o), mark(new Settings(), start, pos));
        }
        if (accept("\u00b1")) {
            // The ± node gets no source span, so it adds nothing to count.
            return new PlusMinusFunction(scalar(unary()));
        }
        return postfix();
    }

    /** Postfix operators: n!, x%, x° (x deg). */
    private Node postfix() throws CalcException {
        int start = skip();
        Node n = power();
        while (true) {
            int save = pos;
            skip();
            // Postfix operators apply left to right, each span starting at the operand: 3!% is the
            // percent of 3!.
            if (accept("!")) {
                n = new Factorial(scalar(n), mark(new Settings(), start, pos));
            } else if (accept("%")) {
                n = new PercentFunction(scalar(n), mark(new Settings(), start, pos));
            } else if (accept("\u00b0") || word("deg")) {
                n = new Degree(scalar(n), mark(new Settings(), start, pos));
            } else {
                pos = save;
                return n;
            }
        }
    }

    /** a^b, right to left; A^T transposes a matrix. */
    private Node power() throws CalcException {
        int start = skip();
        Node base = primary();
        while (true) {
            int save = pos;
            skip();
            if (!accept("^")) {
                pos = save;
                return base;
            }
            skip();
            // On a matrix, a T after ^ with no letter after it means transpose, and the loop goes
            // on, so A^T^2 transposes and then raises to a power; T followed by a letter is an
            // ordinary exponent.
            if (base instanceof MatrixExpr && at('T') && !letter(pos + 1)) {
                pos++;
                base = new Transpose((MatrixExpr) base, mark(new Settings(), start, pos));
                continue;
            }
            // exponent reads an optionally negated power, which may itself hold ^, so 2^3^2 is
            // 2^(3^2) and 2^-1 is accepted; after one power the method returns.
            Node e = exponent();
            Annotations a = mark(new Annotations(), start);
            return base instanceof MatrixExpr ? new MatrixPower((MatrixExpr) base, new ScalarMatrix(scalar(e)), a)
                    : new Power2(scalar(base), scalar(e), a);
        }
    }

    private Node exponent() throws CalcException {
        int start = skip();
        if (accept("-")) {
            Node o = exponent();
            return new Negate(scalar(o), mark(new Settings(), start, pos));
        }
        return power();
    }

    private Node primary() throws CalcException {
        int start = skip();
        // At the end of the line, or before ")", a missing operand becomes an EmptyExpr with a
        // warning unless strict mode is on; before "]" or "," it is always an error.
        if (pos >= end || at(')') || at(']') || at(',')) {
            if (strict() || pos < end && !at(')')) {
                throw error("Missing operand");
            }
            warnings = true;
            return new EmptyExpr(mark(new Annotation(), start, pos));
        }
        char c = text.charAt(pos);
        // A dot starts a number only when a digit follows it, as in .5.
        if (Character.isDigit(c) || c == '.' && pos + 1 < end && Character.isDigit(text.charAt(pos + 1))) {
            return number(start);
        }
        if (accept("(")) {
            Node inner = relation();
            close(")");
            GroupStyle g = mark(new GroupStyle("(", ")"), start, pos);
            // Parentheses around a matrix give a DelimitedMatrix and around an expression a Group,
            // keeping the "(" style for printing; any other node, such as a comparison, is
            // returned without them.
            return inner instanceof MatrixExpr ? new DelimitedMatrix((MatrixExpr) inner, g)
                    : inner instanceof Expression ? new Group((Expression) inner, g) : inner;
        }
        if (accept("[")) {
            return matrix();
        }
        if (accept("\u03c0")) {
            return new PiConstant(mark(new Annotation(), start, pos));
        }
        // The "+= 3" inside the condition consumes "inf" only after the whole-word check has
        // passed; the comparison itself is always true.
        if (accept("\u221e") || text.startsWith("inf", pos) && !letter(pos + 3) && (pos += 3) > 0) {
            return RealNumber.POSITIVE_INFINITY;
        }
        if (accept("\u221a")) {
            Node a = power();
            return new Sqrt(scalar(a), mark(new Annotation(), start, pos));
        }
        if (accept("?")) {
            return new EmptyExpr(mark(new Annotation(), start, pos));
        }
        if (letter(pos)) {
            return identifier(start);
        }
        throw error("Unexpected '" + c + "'");
    }

    /** An integer, a decimal, or a mixed number "1 2/3" (an implicit sum). */
    private Node number(int start) throws CalcException {
        Matcher m = NUMBER.matcher(text).region(pos, end);
        m.lookingAt();
        String s = m.group();
        pos = m.end();
        // A dot or an exponent makes a Decimal; a plain integer may still begin a mixed number.
        if (s.indexOf('.') >= 0 || s.indexOf('E') >= 0) {
            return new app.math.Decimal(new BigDecimal(s)).typedAt(mark(new Annotation(), start));
        }
        app.math.Interval whole = new Constants(new BigInteger(s)).typedAt(mark(new Annotation(), start));
        // Worked case "1 2/3": whole is 1, MIXED reads 2 and 3, and the result is an implicit
        // SumExpression of 1 and 2/3, the fraction's span starting at the 2.
        m = MIXED.matcher(text).region(pos, end);
        if (!m.lookingAt()) {
            return whole;
        }
        Annotations a = new Annotations();
        a.implicit = true;
        pos = m.end();
        return new SumExpression(whole, new RationalNumber(new Constants(new BigInteger(m.group(1))),
                new Constants(new BigInteger(m.group(2)))).typedAt(mark(new Annotation(), m.start(1), pos)), mark(a, start));
    }

    /** [a, b, c] is a vector; [a, b; c, d] and [[a, b], [c, d]] are matrices of rows. */
    private Node matrix() throws CalcException {
        List<Node> row = new ArrayList<>();
        List<List<Node>> rows = new ArrayList<>();
        rows.add(row);
        while (skip() < end && !at(']')) {
            row.add(binary(0));
            skip();
            if (accept(";")) {
                rows.add(row = new ArrayList<>());
            } else if (!accept(",")) {
                break;
            }
        }
        close("]");
        // With one row, entries that are all vectors, as in [[1,2],[3,4]], become the lists of a
        // Matrix2, while [1,2,3] becomes an ArgList; empty brackets give an empty ArgList.
        if (rows.size() == 1) {
            boolean nested = !row.isEmpty();
            for (Node n : row) {
                nested &= n instanceof ArgList;
            }
            return nested ? new Matrix2(row) : new ArgList(scalars(row));
        }
        List<ArgList> m = new ArrayList<>();
        // With ";" each row, as in [1,2;3,4], becomes one ArgList of the Matrix2.
        for (List<Node> r : rows) {
            m.add(new ArgList(scalars(r)));
        }
        return new Matrix2(m);
    }

    /**
     * A name: the longest leading part that is a known variable, function or constant; an unknown
     * name of several letters is a product of one-letter variables.
     */
    private Node identifier(int start) throws CalcException {
        int e = pos;
        while (letter(e)) {
            e++;
        }
        String name = text.substring(pos, e);
        // Worked case "xy" with nothing known: "xy" fails known and is cut to "x", where the loop
        // stops at one letter; binary then reads y as an implicit product.
        while (name.length() > 1 && !known(name, next(pos + name.length()))) {
            name = name.substring(0, name.length() - 1);
        }
        pos += name.length();
        char next = next(pos);
        // A bound variable is checked before any function, so a name bound in the context is read
        // as that variable even when a function of the same name exists.
        if (bound(name)) {
            return variable(name, start);
        }
        FunctionDef def = context == null ? null : context.findFunction(name);
        // A user-defined function is called only when "(" follows; without it the name falls
        // through to the later cases.
        if (def != null && next == '(') {
            List<Node> args = arguments();
            return new expr.FunctionCall(def, args, mark(new Annotation(), start, pos));
        }
        if (SPECIAL.contains(name) && next == '[') {
            return special(name, start);
        }
        if (name.equals("cond") && next == '(') {
            return cond();
        }
        // A lone "d" starts a derivative only when DERIVATIVE matches just after it; otherwise it
        // is read further down as a variable.
        if (name.equals("d") && DERIVATIVE.matcher(text).region(pos, end).lookingAt()) {
            return derivative(start);
        }
        if (def != null && next == '\'') {
            // Two primes select the second derivative; the primes are consumed here and the
            // arguments are read after them.
            boolean twice = text.startsWith("''", skip());
            pos += twice ? 2 : 1;
            List<Node> args = arguments();
            Variable x = args.size() == 1 && args.get(0) instanceof Reference ? (Variable) args.get(0) : null;
            List params = def.getParameters();
            // Worked case f'(3) for a one-parameter f(x): the derivative of f at its own parameter
            // x is formed, simplified now if possible, and wrapped in a new function named f' that
            // is called with 3. For f'(x), or for several arguments, a Prime node is built
            // directly.
            if (x == null && args.size() == 1 && params.size() == 1) {
                // f'(3): the derivative at the parameter, then called with the argument
                Expression body = new Prime(new expr.FunctionCall(def, params), (Variable) params.get(0), twice, null);
                try {
                    body = body.simplify();
                } catch (Exception failed) {
                    // differentiated when called, where it fails as f'(x) does
                }
                return new expr.FunctionCall(new FunctionDef(name + (twice ? "''" : "'"), params, Collections.singletonList(body)),
                        args, mark(new Annotation(), start, pos));
            }
            return new Prime(new expr.FunctionCall(def, args), x, twice, mark(new Settings(), start, pos));
        }
        Builder b = FUNCTIONS.get(name);
        // name^2(x): the exponent is read before the arguments, and only a UnaryFunction may carry
        // it, giving a Power3.
        if (b != null && next == '^') {
            skip();
            pos++;
            Node e2 = exponent();
            Node f = b.build(this, arguments(), mark(new Annotation(), start, pos));
            if (f instanceof UnaryFunction) {
                return new Power3((UnaryFunction) f, scalar(e2), mark(new Annotations(), start));
            }
            throw error("No power of " + name);
        }
        if (b != null && next == '(') {
            List<Node> args = arguments();
            return b.build(this, args, mark(new Annotation(), start, pos));
        }
        switch (name) {
            case "pi":
                return new PiConstant(mark(new Annotation(), start, pos));
            case "e":
                // e^x becomes an Exp node; a lone e becomes the Euler node.
                if (next == '^') {
                    skip();
                    pos++;
                    Node x = exponent();
                    return new Exp(scalar(x), mark(new Settings(), start, pos));
                }
                return new Euler(mark(new Annotation(), start, pos));
            case "i":
                return ComplexValue.I;
            // Any other name becomes a variable, which reads its own subscript.
            default:
                return variable(name, start);
        }
    }

    private boolean known(String name, char next) {
        // A name counts as known when it is bound, is "pi", or is followed by what its form needs:
        // "(" for built-ins, user functions and cond, "[" for the special names, "^" for
        // built-ins.
        return bound(name) || name.equals("pi") || next == '(' && (FUNCTIONS.containsKey(name)
                || context != null && context.findFunction(name) != null)
                || next == '[' && SPECIAL.contains(name) || next == '^' && FUNCTIONS.containsKey(name)
                || next == '(' && name.equals("cond");
    }

    private boolean bound(String name) {
        if (context != null) {
            // Matching is by name alone, so binding x1 makes x count as bound too.
            for (Object v : context.getVarNames()) {
                if (((Variable) v).getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A variable with its subscript (x1, x[i], x[i, j]); a matrix variable if bound to one. */
    private Node variable(String name, int start) throws CalcException {
        Node sub = null;
        // Digits directly after the name, as in x12, are the subscript 12; a bracket subscript
        // holds one or more comma-separated expressions, and several become an ArgList.
        if (pos < end && Character.isDigit(text.charAt(pos))) {
            int s = pos;
            while (pos < end && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            sub = new Constants(new BigInteger(text.substring(s, pos)));
        } else if (accept("[")) {
            List<Node> items = new ArrayList<>();
            do {
                items.add(binary(0));
                skip();
            } while (accept(","));
            close("]");
            sub = items.size() == 1 ? items.get(0) : new ArgList(scalars(items));
        }
        Annotation span = mark(new Annotation(), start, pos);
        // The value the context holds for this name and subscript decides between MatrixSymbol and
        // Reference.
        Node bound = context == null ? null : context.getVar(new Variable(name, sub));
        return bound instanceof MatrixExpr ? new MatrixSymbol(name, sub, span) : new Reference(name, sub, span);
    }

    /** lim[x=a](f), int[a,b](f)dx, sum[i=a, b](f), root[n](x), log[b](x). */
    private Node special(String name, int start) throws CalcException {
        // Steps past the "[" that identifier found through next.
        pos = skip() + 1;
        if (name.equals("root") || name.equals("log")) {
            Node index = binary(0);
            close("]");
            Node arg = one(arguments());
            Annotation s = mark(new Annotation(), start, pos);
            return name.equals("root") ? new RootExpression(scalar(arg), scalar(index), s)
                    : new LogFunction(scalar(arg), scalar(index), s);
        }
        if (name.equals("int")) {
            Node lower = binary(0);
            skip();
            if (!accept(",")) {
                throw error("Missing ','");
            }
            Node upper = binary(0);
            close("]");
            Node body = one(arguments());
            skip();
            // The body must be followed by "d" and a letter; the whole run of letters after the d
            // names the variable.
            if (!accept("d") || !letter(pos)) {
                throw error("Missing d");
            }
            int s = pos;
            while (letter(pos)) {
                pos++;
            }
            Reference x = new Reference(text.substring(s, pos), null, mark(new Annotation(), s, pos));
            return new Integral(scalar(body), x, scalar(lower), scalar(upper), mark(new Annotation(), start, pos));
        }
        int s = skip();
        while (letter(pos)) {
            pos++;
        }
        Reference x = new Reference(text.substring(s, pos), null, mark(new Annotation(), s, pos));
        skip();
        if (!accept("=")) {
            throw error("Missing '='");
        }
        Node from = binary(0);
        skip();
        // A "+" or "-" after the start value sets direction 1 or -1, otherwise 0; closesAfter kept
        // binary from taking it as an operator.
        int direction = accept("+") ? 1 : accept("-") ? -1 : 0;
        Node to = null;
        if (name.equals("sum")) {
            if (!accept(",")) {
                throw error("Missing ','");
            }
            to = binary(0);
        }
        close("]");
        CalcContext outer = context;
        // Only the body is read with x shadowed; the bounds are read against the outer context.
        context = shadow(Collections.singletonList(x));
        Node body;
        try {
            body = one(arguments());
        } finally {
            context = outer;
        }
        // lim has no upper bound; sum pairs x = from with the upper bound read after the comma.
        if (name.equals("lim")) {
            return new Limit(scalar(body), x, scalar(from), direction, mark(new Options(), start, pos));
        }
        EqualNumeric range = new EqualNumeric(x, scalar(from));
        return new SumFunction(range, scalar(to), scalar(body), mark(new Annotation(), start, pos));
    }

    /** cond(value|guard, ...): the piecewise function, as ConditionalFunction prints it. */
    private Node cond() throws CalcException {
        skip();
        pos++;
        List<Expression> values = new ArrayList<>();
        List<Node> guards = new ArrayList<>();
        do {
            values.add(scalar(binary(0)));
            skip();
            // Every value must be followed by "|" and then a guard, which may be a comparison.
            if (!accept("|")) {
                throw error("Missing '|'");
            }
            guards.add(relation());
            skip();
        } while (accept(","));
        close(")");
        return new ConditionalFunction(values, guards);
    }

    /** d/dx f, d^2/dx^2 f, d^2/dx dy f: the operand binds like a product. */
    private Node derivative(int start) throws CalcException {
        Expression order = null;
        if (accept("^")) {
            order = scalar(power());
        }
        skip();
        if (!accept("/")) {
            throw error("Missing '/'");
        }
        List variables = new ArrayList(), orders = new ArrayList();
        while (skip() < end && at('d') && letter(pos + 1)) {
            int s = ++pos;
            // Each variable is a single letter, so d^2/dxdy gives x and y; an order written as ^n
            // after a variable is kept beside it, null otherwise, and an optional "*" may separate
            // them.
            while (letter(pos) && pos - s < 1) {
                pos++;
            }
            variables.add(new Reference(text.substring(s, pos), null, mark(new Annotation(), s, pos)));
            orders.add(accept("^") ? scalar(power()) : null);
            skip();
            accept("*");
        }
        if (variables.isEmpty()) {
            throw error("Missing variable");
        }
        // The operand is read at precedence 130, so products belong to it but a sum does not: d/dx
        // 2x + 1 differentiates only 2x.
        return new PartialDerivative(scalar(binary(130)), order, variables, orders, false);
    }

    /** (a, b, ...) after a function name. */
    private List<Node> arguments() throws CalcException {
        skip();
        if (!accept("(")) {
            throw error("Missing '('");
        }
        List<Node> args = new ArrayList<>();
        // Empty brackets give no arguments; each argument is read as a relation, so a comparison
        // can be passed.
        if (skip() < end && at(')')) {
            pos++;
            return args;
        }
        do {
            args.add(relation());
            skip();
        } while (accept(","));
        close(")");
        return args;
    }

    Node one(List<Node> args) throws CalcException {
        if (args.size() != 1) {
            throw error("Expected one argument");
        }
        return args.get(0);
    }

    Expression scalar(Node n) throws CalcException {
        if (n instanceof Expression) {
            return (Expression) n;
        }
        if (n instanceof MatrixExpr) {
            // Matrix nodes are made scalar by Matrices.toScalar; any other non-Expression node is
            // an error.
            return Matrices.toScalar(n);
        }
        throw error("Not a number: " + n);
    }

    List scalars(List<Node> nodes) throws CalcException {
        List<Expression> l = new ArrayList<>(nodes.size());
        for (Node n : nodes) {
            l.add(scalar(n));
        }
        return l;
    }

    /** Plain numbers as angles: radians, or degrees where the settings say so. */
    Converter converter() {
        // Null leaves angles in radians; otherwise the converter multiplies a value by π/180,
        // turning 90 into about 1.5708.
        return settings == null || settings.getAngleUnit() == DisplaySettings.AngleUnit.RADIANS ? null
                : v -> v.multiply(new RealNumber(Math.PI / 180));
    }

    private boolean strict() {
        return settings != null && settings.isStrict();
    }

    /** A closing bracket; at the end of a line it may be left out, with a warning. */
    private void close(String c) throws CalcException {
        skip();
        if (!accept(c)) {
            // A missing bracket is forgiven only at the very end of the line and only outside
            // strict mode, so "(1+2" parses with a warning.
            if (strict() || pos < end) {
                throw error("Missing '" + c + "'");
            }
            warnings = true;
        }
    }

    private boolean startsOperand(int before) {
        if (pos >= end) {
            return false;
        }
        char c = text.charAt(pos);
        // A letter other than the start of "deg", "(", π or √ starts an implicit product; a digit
        // does so only right after ")", as in (x+1)2, so "2 3" is not read as a product.
        return letter(pos) && !text.startsWith("deg", pos) || c == '(' || c == '\u03c0' || c == '\u221a'
                || Character.isDigit(c) && before > 0 && text.charAt(before - 1) == ')';
    }

    /** True when only spaces stand between i and a closing ']' (as in lim[x=0+]). */
    private boolean closesAfter(int i) {
        while (i < end && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i < end && text.charAt(i) == ']';
    }

    private String match(String... ops) {
        skip();
        for (String op : ops) {
            // An operator must end before end, so the text of a "//" comment can never supply one.
            if (text.startsWith(op, pos) && pos + op.length() <= end) {
                pos += op.length();
                return op;
            }
        }
        return null;
    }

    private boolean word(String w) {
        if (text.startsWith(w, pos) && !letter(pos + w.length())) {
            pos += w.length();
            return true;
        }
        return false;
    }

    private char next(int i) {
        while (i < end && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i < end ? text.charAt(i) : 0;
    }

    private boolean letter(int i) {
        // Character.isLetter accepts π, but π is read as a constant, so it never joins a name.
        return i < end && Character.isLetter(text.charAt(i)) && text.charAt(i) != '\u03c0';
    }

    private boolean at(char c) {
        return pos < end && text.charAt(pos) == c;
    }

    private boolean accept(String s) {
        if (text.startsWith(s, pos) && pos + s.length() <= end) {
            pos += s.length();
            return true;
        }
        return false;
    }

    private int skip() {
        while (pos < end && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private <T extends Annotation> T mark(T a, int start, int stop) {
        a.start = start;
        a.end = stop;
        // Every span handed out is counted, and getCount reports that total.
        count++;
        return a;
    }

    private <T extends Annotation> T mark(T a, int start) {
        return mark(a, start, pos);
    }

    private SyntaxException error(String message) {
        return new SyntaxException(message, pos);
    }
}
