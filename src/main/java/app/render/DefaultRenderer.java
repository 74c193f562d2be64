/*
 * Turns an expression tree into a stream of open, token and close events for a RenderHandler.
 * render resets the shared state and calls node, which picks the style flags, unwraps wrapper
 * nodes, adds brackets by precedence and hands the node to emit; emit dispatches by node type to
 * helpers that write MathML-like elements and call node again for each child. The fields out,
 * flags and inValue are shared by all of these, and node restores flags and inValue after each
 * child. Opens and closes are paired, with the mfenced opened by fenced closed by its caller.
 */
package app.render;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import angle.Angle;
import angle.AngleUnit;
import app.config.DisplaySettings;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.Decimal;
import app.math.Infinity;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;
import base.BinaryBase;
import base.Equatable;
import base.FunctionBase;
import base.SingleArgFunction;
import base.UnaryOperation;
import calc.BinaryExpression;
import calc.CommentNode;
import calc.EmptyExpr;
import calc.Equal;
import calc.ApproxEqual;
import calc.ExpressionList;
import calc.Node;
import calc.PlaceholderExpression;
import calc.Variable;
import editing.ElementInfo;
import editing.IndexRange;
import expr.AbsExpression;
import expr.CeilFunction;
import expr.ConditionalFunction;
import expr.Expression;
import expr.Exp;
import expr.Floor;
import expr.Group;
import expr.LogFunction;
import expr.NamedFunction;
import expr.Negate;
import expr.NumberWrapper;
import expr.Power;
import expr.Power2;
import expr.Power3;
import expr.Product;
import expr.RootExpression;
import expr.Sqrt;
import expr.Subtract;
import expr.SumExpression;
import expr.SumFunction;
import expr.UnaryFunction;
import expr2.Arithmetic;
import expr2.Compound;
import expr2.Exponent;
import expr2.Quotient;
import expr2.RadicalTerm;
import expr2.Term;
import interval.model.ListValue;
import limit.Integral;
import limit.Limit;
import limit.PartialDerivative;
import math.ComplexInterval;
import matrix.ArgList;
import matrix.DelimitedMatrix;
import matrix.EmptyMatrix;
import matrix.Matrix;
import matrix.Matrix2;
import matrix.MatrixMultiply;
import matrix.MatrixPower;
import matrix.MatrixSum;
import matrix.MatrixSymbol;
import matrix.MatrixWrapper;
import matrix.NamedPlaceholder;
import matrix.ScalarMatrix;
import matrix.Transpose;
import meta.Annotated;
import meta.Annotation;
import meta.Annotations;
import wb.ViewFlags;

/**
 * Walks an expression tree and hands it to a RenderHandler as MathML-like elements. A node's
 * source span goes with its outermost element. A node with a span is drawn in the edit style, a
 * node without one in the style of its parent, a calc.Reference in its own style; the root starts
 * in the display style.
 */
public class DefaultRenderer implements Renderer {
    /** ViewFlags bits: as typed (numbers, brackets), copyable values, placeholders, padded fractions, movable brackets. */
    static final int AS_TYPED = 0, COPY = 1, PLACEHOLDER = 2, PADDED = 3, MOVABLE = 4;

    /**
     * Supplies the display and edit style flags and the number formatting passed to
     * NumberUtil.toText.
     */
    private final DisplaySettings settings;
    /**
     * Handler of the current render call; every helper writes to it, so render must run first.
     */
    private RenderHandler out;
    /**
     * Style flags in force for the node being drawn; node swaps them per node and puts the outer
     * ones back.
     */
    private ViewFlags flags;
    /**
     * True below the outermost value-like node, so that only that node receives the copyable info.
     */
    private boolean inValue;

    public DefaultRenderer(DisplaySettings settings) {
        this.settings = settings;
    }

    @Override
    public void render(Node node, RenderHandler handler) {
        // Each call starts from the display style with no enclosing value, so state from an
        // earlier call does not carry over; the root is drawn with precedence 0.
        out = handler;
        flags = settings.getDisplayStyle();
        inValue = false;
        handler.start();
        node(node, 0);
    }

    /** Draws a node, in brackets when it binds weaker than prec. */
    private void node(Node n, int prec) {
        // Saved here and restored at the end so a child's style or value mark does not leak to its
        // siblings or parent.
        ViewFlags outer = flags;
        boolean outerValue = inValue;
        IndexRange span = span(n);
        if (span != null) {
            flags = settings.getEditStyle();
        }
        // Checked after the span, so a reference's own symbol flags override the edit style.
        if (n instanceof calc.Reference && ((calc.Reference) n).getSymbol() != null) {
            flags = ((calc.Reference) n).getSymbol();
        }
        // Wrappers are transparent: a reference, number or matrix wrapper, a group when brackets
        // are not drawn as typed, and a scalar matrix recurse to their content at the same
        // precedence, keeping the flags chosen above; algebra turns expr2 values into ordinary
        // trees. A null result means n itself is drawn.
        Node inner = n instanceof calc.Reference || n instanceof NumberWrapper || n instanceof MatrixWrapper
                || n instanceof Group && !flags.get(AS_TYPED) ? ((SingleArgFunction) n).getNode()
                : n instanceof ScalarMatrix ? ((ScalarMatrix) n).getScalar() : algebra(n);
        if (inner != null) {
            node(inner, prec);
        } else {
            Map p = new HashMap();
            if (span != null) {
                p.put("span", span);
            }
            // Marks the outermost number, matrix or mixed number, also under a minus sign; nested
            // ones find inValue already set. With COPY on, its text is attached as info, formatted
            // by NumberUtil for values and as plain text otherwise.
            if (!inValue && (n instanceof Value || n instanceof Matrix || mixed(n) || n instanceof Negate && mixed(((Negate) n).getOperand()))) {
                inValue = true;
                if (flags.get(COPY)) {
                    ElementInfo info = new ElementInfo();
                    info.name = n instanceof Value ? NumberUtil.toText((Value) n, settings) : n.toText(false);
                    info.stretchy = true;
                    p.put("info", info);
                }
            }
            // When bracketed, the span and info go on the mfenced and the node itself gets no map,
            // so they are not emitted twice. Because binary passes q to the left and q + 1 to the
            // right, an operand of equal precedence is bracketed only on the right: a − (b − c)
            // but a − b − c.
            if (precedence(n) < prec) {
                fenced("(", ")", p, null);
                emit(n, null);
                out.close("mfenced");
            } else {
                emit(n, p);
            }
        }
        flags = outer;
        inValue = outerValue;
    }

    /** An expr2 algebra value as the tree it stands for: roots, fractions, sums of terms; null for others. */
    private static Node algebra(Node n) {
        // When the exponent is 1 over the index the radicand is negated and no factor is added;
        // otherwise a nonzero exponent numerator puts the simplified exponent in front as a
        // product. Index 2 gives a square root. A coefficient of 1 is dropped and -1 becomes a
        // Negate.
        if (n instanceof RadicalTerm) {
            RadicalTerm r = (RadicalTerm) n;
            Exponent e = r.getExponent();
            boolean neg = e.numeratorValue() == 1 && e.denominatorValue() == r.getIndex();
            Expression a = neg ? r.getRadicand().negate() : r.getRadicand();
            Expression root = r.getIndex() == 2 ? new Sqrt(a) : new RootExpression(a, new Constants(r.getIndex()));
            if (!neg && e.numeratorValue() != 0) {
                root = new Product(e.simplify(), root, true);
            }
            Interval c = r.getCoefficient();
            return NumberUtil.isOne(c) ? root : NumberUtil.isOne(c.negate()) ? new Negate(root) : new Product(c, root, true);
        }
        if (n instanceof Term && !(n instanceof Exponent)) {
            return ((Term) n).toExpression();
        }
        // A quotient becomes a Power of numerator and denominator, which binary draws stacked when
        // fraction accepts it and with ÷ otherwise.
        if (n instanceof Quotient) {
            return new Power(((Quotient) n).getNumerator(), ((Quotient) n).getDenominator());
        }
        List parts = n instanceof expr2.SumExpression ? ((expr2.SumExpression) n).getTerms() : n instanceof Compound ? ((Compound) n).parts() : null;
        Expression sum = null;
        // Terms are folded left to right, a negative term becoming a subtraction of its negation:
        // terms x, -3, y give (x − 3) + y. A single term comes back as itself and no terms give
        // null, so node draws n unchanged.
        for (Object o : parts == null ? Collections.emptyList() : parts) {
            Arithmetic t = (Arithmetic) o;
            sum = sum == null ? t : t.sign() < 0 ? new Subtract(sum, t.negate()) : new SumExpression(sum, t);
        }
        return sum;
    }

    /** The precedence of a node as drawn: stacked fractions, negative and complex numbers differ from the text form. */
    private int precedence(Node n) {
        // Order matters: a negative fraction is an Interval with sign -1 and so gets 150 before
        // the fraction test. Power bases are drawn at 181, so −2, 1/2 and 3+2i (120) are all
        // bracketed there, as in (1/2)².
        if (n instanceof Interval && ((Interval) n).getSignum() < 0) {
            return 150;
        }
        if (n instanceof RationalNumber || fraction(n) || mixed(n)) {
            return 180;
        }
        if (n instanceof ComplexValue && !(n instanceof Infinity) && ((ComplexValue) n).getReal().getSignum() != 0) {
            return 120;
        }
        return n.precedence();
    }

    /**
     * These nodes are drawn as stacked fractions by binary and ranked 180 by precedence.
     */
    private static boolean fraction(Node n) {
        return n instanceof Power && ((Power) n).isAdditive() || n instanceof MatrixMultiply && ((MatrixMultiply) n).isConjugate();
    }

    /** A mixed number: a sum written without its plus sign. */
    private static boolean mixed(Node n) {
        return n instanceof SumExpression && ((SumExpression) n).getAnnotation() instanceof Annotations
                && ((Annotations) ((SumExpression) n).getAnnotation()).implicit;
    }

    private static IndexRange span(Node n) {
        Annotation a = n instanceof Annotated ? ((Annotated) n).getAnnotation() : null;
        // A negative start means the node has no place in the text. A new IndexRange is built each
        // time, so the flags the helpers set on it stay with this drawing and do not reach the
        // annotation.
        return a == null || a.start < 0 ? null : new IndexRange(a.start, a.end);
    }

    private static IndexRange spanOf(Map p) {
        return p == null ? null : (IndexRange) p.get("span");
    }

    private static Map spanMap(int start, int end) {
        // Returns an empty map rather than null for a missing or reversed range, so callers can
        // still add keys such as linebreak.
        Map p = new HashMap();
        if (start >= 0 && start <= end) {
            p.put("span", new IndexRange(start, end));
        }
        return p;
    }

    private void emit(Node n, Map p) {
        // Tests run in this order and the first match wins, so a node of several kinds is drawn as
        // the earliest one listed.
        if (n instanceof Value) {
            value((Value) n, p);
        } else if (n instanceof Matrix) {
            matrix((Matrix) n, p);
        } else if (n instanceof BinaryBase) {
            binary((BinaryBase) n, p);
        } else if (n instanceof UnaryOperation) {
            unary((UnaryOperation) n, p);
        } else if (n instanceof Equatable) {
            function((Equatable) n, p);
        } else if (n instanceof FunctionBase) {
            call(((FunctionBase) n).getName(), ((FunctionBase) n).getArgs(), p);
        } else if (n instanceof Variable) {
            variable((Variable) n, p);
        } else if (n instanceof Group) {
            brackets(((Group) n).getOpen(), ((Group) n).getClose(), ((Group) n).getNode(), p);
        } else if (n instanceof DelimitedMatrix) {
            brackets(((DelimitedMatrix) n).getPrefix(), ((DelimitedMatrix) n).getSuffix(), ((DelimitedMatrix) n).getNode(), p);
        } else if (n instanceof CommentNode) {
            // The comment follows the body as text after //; a null comment shows just //.
            out.open("mrow", p);
            node(((CommentNode) n).getNode(), 0);
            String c = ((CommentNode) n).getComment();
            out.token("mtext", null, "//" + (c == null ? "" : c));
            out.close("mrow");
        } else if (n instanceof ExpressionList) {
            // The list must hold at least one term. The first term's left operand opens the chain,
            // then each term adds its operator and its right operand at one above its precedence.
            List terms = ((ExpressionList) n).getTerms();
            BinaryExpression first = (BinaryExpression) terms.get(0);
            out.open("mrow", p);
            node(first.getLeft(), first.precedence());
            for (Object t : terms) {
                BinaryExpression b = (BinaryExpression) t;
                out.token("mo", null, operator(b));
                node(b.getRight(), b.precedence() + 1);
            }
            out.close("mrow");
        } else if (n instanceof EmptyExpr) {
            // An optional empty slot draws an empty row; a required one becomes a placeholder with
            // ? as its error text.
            if (((EmptyExpr) n).isOptional()) {
                out.open("mrow", p);
                out.close("mrow");
            } else {
                placeholder("?", p);
            }
        } else if (n instanceof PlaceholderExpression) {
            placeholder(n.toText(false), p);
        } else if (n instanceof NamedPlaceholder || n instanceof EmptyMatrix) {
            placeholder(n.toText(false), p);
        } else {
            // Any other node falls back to its text form as one identifier.
            out.token("mi", p, n.toText(true));
        }
    }

    /** A missing operand: a grey box where it can be typed, else an error. */
    private void placeholder(String text, Map p) {
        // With PLACEHOLDER on, the box is a typable slot and its span gets a left mark; otherwise
        // the text is shown as an error.
        if (flags.get(PLACEHOLDER)) {
            IndexRange s = spanOf(p);
            if (s != null) {
                s.hasLeftMark = true;
            }
            out.token("mi", p, "\u25a1");
        } else {
            out.open("merror", p);
            out.token("mtext", null, text);
            out.close("merror");
        }
    }

    private void fenced(String open, String close, Map p, String separators) {
        // The caller's map is filled in place, so the span and the bracket attributes travel on
        // one element.
        Map m = p == null ? new HashMap() : p;
        m.put("open", open);
        m.put("close", close);
        if (separators != null) {
            m.put("separators", separators);
        }
        out.open("mfenced", m);
    }

    /** Brackets as typed: each bracket keeps its place in the text, and the group may be dragged. */
    private void brackets(String open, String close, Node inner, Map p) {
        IndexRange s = spanOf(p);
        if (s != null) {
            // Every bracketed group with a span is active; it gets the move flag and both drag
            // handles only when MOVABLE is set. The content is drawn at 0 since the brackets
            // already enclose it.
            s.active = true;
            s.movable = s.showStartHandle = s.showEndHandle = flags.get(MOVABLE);
        }
        fenced(open, close, p, null);
        node(inner, 0);
        out.close("mfenced");
    }

    private void value(Value v, Map p) {
        // An Interval is tested first, so a real number never reaches the complex branches.
        if (v instanceof Interval) {
            real((Interval) v, p);
        } else if (v instanceof Infinity) {
            out.token("mi", p, "\u221e");
        } else if (v instanceof ComplexValue && !(v instanceof ComplexInterval)
                && settings.getComplexFormat() != DisplaySettings.ComplexFormat.POLAR) {
            Interval re = ((ComplexValue) v).getReal(), im = ((ComplexValue) v).getImag();
            // Complex numbers are written a ± bi with the imaginary sign pulled out: 3 − 2i draws
            // 3, −, 2, i; −i draws −, i with the 1 left out; a zero imaginary part draws just the
            // real part. The span goes on the row, not the parts.
            int sign = im.getSignum();
            if (sign == 0) {
                real(re, p);
                return;
            }
            out.open("mrow", p);
            if (re.getSignum() != 0) {
                real(re, null);
                out.token("mo", null, sign < 0 ? "\u2212" : "+");
            } else if (sign < 0) {
                out.token("mo", null, "\u2212");
            }
            // The coefficient is left out only for an integer Constants of absolute value 1.
            if (!(im instanceof Constants && ((Constants) im).toBigInteger().abs().equals(BigInteger.ONE))) {
                real(sign < 0 ? im.negate() : im, null);
            }
            out.token("mi", null, "i");
            out.close("mrow");
        } else if (v instanceof ListValue) {
            // A list is braced with comma separators, each element drawn at 0.
            fenced("{", "}", p, ",");
            for (Object e : ((ListValue) v).getElements()) {
                node((Node) e, 0);
            }
            out.close("mfenced");
        } else {
            // Polar complex values, complex intervals and any other value end here as one text
            // token.
            out.token("mtext", p, v instanceof ComplexValue ? NumberUtil.toText(v, settings) : v.toText(true));
        }
    }

    /** A real number: as typed, or in the form NumberUtil gives it under the settings. */
    private void real(Interval v, Map p) {
        // Only degree angles get the ° sign; other units fall through to the branches below.
        if (v instanceof Angle && ((Angle) v).getUnit() == AngleUnit.DEGREE) {
            out.open("mrow", p);
            real(((Angle) v).getInner(), null);
            out.token("mo", null, "\u00b0");
            out.close("mrow");
        } else if (!flags.get(AS_TYPED)) {
            number(NumberUtil.toText(v, settings), p);
        } else if (v instanceof Constants) {
            number(((Constants) v).toBigInteger().toString(), p);
        } else if (v instanceof RationalNumber) {
            number(((RationalNumber) v).getNumerator() + "/" + ((RationalNumber) v).getDenominator(), p);
        } else if (v instanceof Decimal) {
            // BigDecimal.toString can use exponent notation, such as 1E+3, which number turns into
            // 1 × 10^3.
            number(((Decimal) v).toBigDecimal().toString(), p);
        } else {
            number(NumberUtil.toText(v, null), p);
        }
    }

    /** Number text as boxes: "n/d" and "w n/d" stacked, "mEe" as m × 10^e (e signed when "Power mode" is on), NaN as an error. */
    private void number(String t, Map p) {
        // The sign is stripped before looking for / and E, so the positions below are relative to
        // body.
        boolean negative = t.startsWith("-");
        String body = negative ? t.substring(1) : t;
        int slash = body.indexOf('/'), exp = body.indexOf('E');
        if (t.equals("NaN")) {
            out.open("merror", p);
            out.token("mtext", null, "undefined");
            out.close("merror");
        } else if (slash > 0) {
            // A space before the slash separates a whole part: for -1 3/4 the body is 1 3/4, slash
            // 3 and space 1, giving −, 1 and 3 over 4 in a row. Without a space, space is -1 and
            // the numerator starts at 0.
            int space = body.lastIndexOf(' ', slash);
            boolean row = negative || space > 0;
            if (row) {
                out.open("mrow", p);
            }
            if (negative) {
                out.token("mo", null, "\u2212");
            }
            if (space > 0) {
                out.token("mn", null, body.substring(0, space));
            }
            out.open("mfrac", row ? null : p);
            // a typed fraction's digits keep their places in its span, as those of a typed 1/2 do
            IndexRange s = row ? null : spanOf(p);
            // Only a bare fraction maps its digits to the span: 12/5 with span 4..8 gives the
            // numerator 4..6 and the denominator 8 − 4 + 3 = 7..8.
            out.token("mn", s == null ? null : spanMap(s.start, s.start + slash), body.substring(space + 1, slash));
            out.token("mn", s == null ? null : spanMap(s.end - body.length() + slash + 1, s.end), body.substring(slash + 1));
            out.close("mfrac");
            if (row) {
                out.close("mrow");
            }
        } else if (exp > 0 && !body.startsWith("0x")) {
            out.open("mrow", p);
            out.token("mn", null, t.substring(0, t.length() - body.length() + exp));
            out.token("mo", null, "\u00d7");
            out.open("msup", null);
            out.token("mn", null, "10");
            // The exponent's own + is removed; under the POS sign policy a + is put back unless
            // the exponent is negative, so 2E+5 shows 5 or +5 and 1E-3 shows -3.
            out.token("mn", null, (settings.getSignPolicy() == DisplaySettings.SignPolicy.POS && body.charAt(exp + 1) != '-' ? "+" : "")
                    + body.substring(exp + 1).replace("+", ""));
            out.close("msup");
            out.close("mrow");
        } else {
            // Infinity is an identifier rather than a number; hyphens become minus signs.
            out.token(body.startsWith("\u221e") ? "mi" : "mn", p, t.replace('-', '\u2212'));
        }
    }

    /** A matrix as a table in square brackets, one row per typed row. */
    private void matrix(Matrix m, Map p) {
        fenced("[", "]", p, null);
        out.open("mtable", null);
        // Typed matrices give their rows as argument lists, and a lone argument list is one row;
        // other matrices are read through their counts, with element given the column index before
        // the row index.
        List rows = m instanceof Matrix2 ? ((Matrix2) m).getRows() : m instanceof ArgList ? Collections.singletonList(m) : null;
        int count = rows != null ? rows.size() : m.rowCount();
        for (int j = 0; j < count; j++) {
            out.open("mtr", null);
            List items = rows != null ? ((ArgList) rows.get(j)).getItems() : null;
            int cols = items != null ? items.size() : m.columnCount();
            for (int i = 0; i < cols; i++) {
                out.open("mtd", null);
                node(items != null ? (Node) items.get(i) : m.element(i, j), 0);
                out.close("mtd");
            }
            out.close("mtr");
        }
        out.close("mtable");
        out.close("mfenced");
    }

    private void binary(BinaryBase b, Map p) {
        Node l = b.getLeft(), r = b.getRight();
        // The fraction bar separates the parts, so both are drawn at 0 with no brackets.
        if (fraction(b)) {
            IndexRange s = spanOf(p);
            if (s != null) {
                s.padded = flags.get(PADDED);
            }
            out.open("mfrac", p);
            node(l, 0);
            node(r, 0);
            out.close("mfrac");
        } else if (b instanceof Power3) {
            // The left operand must be a unary function, drawn as its name raised to the right
            // operand before its bracketed argument, as in sin²(x).
            UnaryFunction u = (UnaryFunction) l;
            out.open("mrow", p);
            out.open("msup", null);
            out.token("mi", null, u.getName());
            node(r, 0);
            out.close("msup");
            out.token("mo", null, "\u2061");
            fenced("(", ")", null, null);
            node(u.getArgument(), 0);
            out.close("mfenced");
            out.close("mrow");
        } else if (b instanceof Power2 || b instanceof MatrixPower) {
            out.open("msup", p);
            // 181 sits above the 180 of fractions and mixed numbers, so those bases are bracketed
            // too.
            node(l, 181);
            node(r, 0);
            out.close("msup");
        } else if (mixed(b)) {
            // A mixed number sits whole part beside fraction with no operator between.
            out.open("mrow", p);
            node(l, 0);
            node(r, 0);
            out.close("mrow");
        } else {
            int q = b.precedence();
            out.open("mrow", p);
            node(l, q);
            IndexRange a = span(l), c = span(r);
            // The operator's span runs from the end of the left operand to the start of the right
            // one, when both have spans.
            Map op = a != null && c != null ? spanMap(a.end, c.start) : new HashMap();
            if (b instanceof Equal || b instanceof ApproxEqual) {
                // Equals signs are marked as good line-break points.
                op.put("linebreak", "goodbreak");
            }
            out.token("mo", op, operator(b));
            node(r, q + 1);
            out.close("mrow");
        }
    }

    private static String operator(BinaryBase b) {
        // Only non-stacked divisions reach here, since binary draws stacked ones first, and they
        // show ÷.
        if (b instanceof Power || b instanceof MatrixMultiply) {
            return "\u00f7";
        }
        if (b instanceof Product || b instanceof MatrixSum) {
            core.BinaryExpression e = (core.BinaryExpression) b;
            // Implicit or elementwise products use the invisible times U+2062, so nothing shows
            // between the factors.
            return e.isImplicit() || e.isElementwise() ? "\u2062" : e.isDotted() || e.isTransposed() ? "\u00b7" : "\u00d7";
        }
        return glyph(b.operator());
    }

    private static String glyph(String o) {
        // Maps ASCII spellings to typographic signs; unknown operators pass through unchanged.
        switch (o) {
            case "-": return "\u2212";
            case "*": return "\u00d7";
            case "<=": return "\u2264";
            case ">=": return "\u2265";
            case "<>": return "\u2260";
            case "->": return "\u21d2";
            case "deg": return "\u00b0";
            case "'": return "\u2032";
            case "\"": return "\u2033";
            default: return o;
        }
    }

    private void unary(UnaryOperation u, Map p) {
        Node o = u.getOperand();
        if (u instanceof Exp) {
            out.open("msup", p);
            out.token("mi", null, "e");
            node(o, 0);
            out.close("msup");
        } else if (u instanceof Transpose) {
            out.open("msup", p);
            // The transposed operand is drawn at 181, so fractions and sums are bracketed before
            // the T.
            node(o, 181);
            out.token("mi", null, "T");
            out.close("msup");
        } else if (u instanceof NamedFunction) {
            // The operand must be a unary function, drawn with a prime after its name as f′(x).
            UnaryFunction f = (UnaryFunction) o;
            out.open("mrow", p);
            out.token("mi", null, f.getName());
            out.token("mo", null, "\u2032");
            out.token("mo", null, "\u2061");
            fenced("(", ")", null, null);
            node(f.getArgument(), 0);
            out.close("mfenced");
            out.close("mrow");
        } else if (u instanceof PartialDerivative) {
            derivative((PartialDerivative) u, p);
        } else {
            IndexRange s = spanOf(p), a = span(o);
            out.open("mrow", p);
            if (u.isPrefix()) {
                // The prefix sign's span covers the text before the operand. The operand gets one
                // more than the operator's precedence so an equal-precedence operand is bracketed,
                // as in −(−x); a postfix operand gets the same precedence and is not.
                out.token("mo", s != null && a != null ? spanMap(s.start, a.start) : null, glyph(u.getOperator()));
                node(o, u.precedence() + 1);
            } else {
                node(o, u.precedence());
                out.token("mo", s != null && a != null ? spanMap(a.end, s.end) : null, glyph(u.getOperator()));
            }
            out.close("mrow");
        }
    }

    /** d^n/dx^n written as a fraction before the operand. */
    private void derivative(PartialDerivative d, Map p) {
        out.open("mrow", p);
        out.open("mfrac", null);
        // The numerator is d with the total order as superscript, or plain d when the order is
        // null.
        power("d", d.getOrder());
        out.open("mrow", null);
        for (int i = 0; i < d.getVariables().size(); i++) {
            out.token("mi", null, "d");
            // Orders run parallel to the variables; a null order leaves that variable without a
            // superscript.
            Node order = (Node) d.getOrders().get(i);
            if (order != null) {
                out.open("msup", null);
            }
            node((Node) d.getVariables().get(i), 181);
            if (order != null) {
                node(order, 0);
                out.close("msup");
            }
        }
        out.close("mrow");
        out.close("mfrac");
        // The operand follows the fraction at the derivative's precedence.
        node(d.getOperand(), d.precedence());
        out.close("mrow");
    }

    private void power(String name, Node exponent) {
        if (exponent == null) {
            out.token("mi", null, name);
        } else {
            out.open("msup", null);
            out.token("mi", null, name);
            node(exponent, 0);
            out.close("msup");
        }
    }

    private void function(Equatable f, Map p) {
        Node a = f.getArgument();
        if (f instanceof Sqrt) {
            IndexRange s = spanOf(p), b = span(a);
            if (s != null) {
                // mid marks where the radicand starts, or the span's end when the argument has no
                // span.
                s.mid = b != null ? b.start : s.end;
            }
            out.open("msqrt", p);
            node(a, 0);
            out.close("msqrt");
        } else if (f instanceof RootExpression) {
            out.open("mroot", p);
            // The radicand goes before the index, the order mroot expects.
            node(a, 0);
            node(((RootExpression) f).getIndex(), 0);
            out.close("mroot");
        } else if (f instanceof AbsExpression || f instanceof Floor || f instanceof CeilFunction) {
            String open = f instanceof AbsExpression ? "|" : f instanceof Floor ? "\u230a" : "\u2308";
            String close = f instanceof AbsExpression ? "|" : f instanceof Floor ? "\u230b" : "\u2309";
            fenced(open, close, p, null);
            node(a, 0);
            out.close("mfenced");
        } else if (f instanceof LogFunction && ((LogFunction) f).getBase() != LogFunction.TEN) {
            out.open("mrow", p);
            out.open("msub", null);
            out.token("mi", null, "log");
            node(((LogFunction) f).getBase(), 0);
            out.close("msub");
            out.token("mo", null, "\u2061");
            fenced("(", ")", null, null);
            node(a, 0);
            out.close("mfenced");
            out.close("mrow");
        } else if (f instanceof Limit) {
            Limit l = (Limit) f;
            out.open("mrow", p);
            out.open("munder", null);
            out.token("mo", null, "lim");
            out.open("mrow", null);
            // A limit shows either its point node or variable → value, with + or − raised on the
            // value for a one-sided limit.
            if (l.getPoint() != null) {
                node(l.getPoint(), 0);
            } else {
                node(l.getVariable(), 0);
                out.token("mo", null, "\u2192");
                if (l.getDirection() != 0) {
                    out.open("msup", null);
                }
                node(l.getValue(), 0);
                if (l.getDirection() != 0) {
                    out.token("mo", null, l.getDirection() > 0 ? "+" : "\u2212");
                    out.close("msup");
                }
            }
            out.close("mrow");
            out.close("munder");
            node(a, l.precedence());
            out.close("mrow");
        } else if (f instanceof Integral) {
            Integral g = (Integral) f;
            out.open("mrow", p);
            out.open("msubsup", null);
            Map large = new HashMap();
            // largeop asks for a large integral sign.
            large.put("largeop", "true");
            out.token("mo", large, "\u222b");
            node(g.getLowerBound(), 0);
            node(g.getUpperBound(), 0);
            out.close("msubsup");
            node(a, g.precedence());
            out.token("mi", null, "d");
            node(g.getVariable(), 0);
            out.close("mrow");
        } else if (f instanceof SumFunction) {
            SumFunction s = (SumFunction) f;
            out.open("mrow", p);
            out.open("munderover", null);
            out.token("mo", null, "\u2211");
            node(s.getRange(), 0);
            node(s.getUpperLimit(), 0);
            out.close("munderover");
            // The summand is drawn at 150, so negative numbers stay unbracketed while anything
            // weaker is bracketed.
            node(a, 150);
            out.close("mrow");
        } else if (f instanceof ConditionalFunction) {
            ConditionalFunction c = (ConditionalFunction) f;
            // Cases get an opening brace only; each row pairs a value with "if" and its guard,
            // values and guards being parallel lists.
            fenced("{", "", p, null);
            out.open("mtable", null);
            for (int i = 0; i < c.getValues().size(); i++) {
                out.open("mtr", null);
                out.open("mtd", null);
                node((Node) c.getValues().get(i), 0);
                out.close("mtd");
                out.open("mtd", null);
                out.token("mtext", null, "if ");
                node((Node) c.getGuards().get(i), 0);
                out.close("mtd");
                out.close("mtr");
            }
            out.close("mtable");
            out.close("mfenced");
        } else {
            call(f.getName(), Collections.singletonList(a), p);
        }
    }

    /** name(a, b, ...); with a span the name and the brackets keep their places in the text. */
    private void call(String name, List args, Map p) {
        IndexRange s = spanOf(p);
        out.open("mrow", p);
        // The name takes the first name.length() characters of the span and the brackets the rest:
        // max with span 10..20 gives 10..13 and 13..20, the bracket part marked active.
        out.token("mi", s != null ? spanMap(s.start, s.start + name.length()) : null, name);
        out.token("mo", null, "\u2061");
        Map m = s != null ? spanMap(s.start + name.length(), s.end) : null;
        if (spanOf(m) != null) {
            spanOf(m).active = true;
        }
        // Arguments are separated by commas through the separators attribute.
        fenced("(", ")", m, ",");
        for (Object a : args) {
            node((Node) a, 0);
        }
        out.close("mfenced");
        out.close("mrow");
    }

    /** A name, in italics when it is one letter (bold for a matrix), with its subscript. */
    private void variable(Variable v, Map p) {
        String name = v.getName();
        Map m = new HashMap();
        // A matrix symbol is bold whatever its length; other one-letter names are italic.
        if (v instanceof MatrixSymbol) {
            m.put("mathvariant", "bold");
        } else if (name.length() == 1) {
            m.put("mathvariant", "italic");
        }
        Node sub = v.getSubscript();
        if (sub == null) {
            // Without a subscript the caller's map joins the styling map, so the span lands on the
            // name itself.
            if (p != null) {
                m.putAll(p);
            }
            IndexRange s = spanOf(m);
            if (s != null) {
                s.multiChar = name.length() > 1;
            }
            out.token("mi", m, name);
            return;
        }
        // With a subscript the span goes on the msub, and a list subscript is written
        // comma-separated without brackets.
        out.open("msub", p);
        out.token("mi", m, name);
        if (sub instanceof ArgList) {
            out.open("mrow", null);
            List items = ((ArgList) sub).getItems();
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    out.token("mo", null, ",");
                }
                node((Node) items.get(i), 0);
            }
            out.close("mrow");
        } else {
            node(sub, 0);
        }
        out.close("msub");
    }
}
