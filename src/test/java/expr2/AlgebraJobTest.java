/*
 * Types symbolic lines in order and checks the text of each answer: simplification, derivatives,
 * limits, integrals, equations and inequalities. compute gives each line its own child of the
 * previous line's state, so a definition such as f(x)=... or x=2 is seen by later lines in the
 * same call but not by another call. Exact answers print after "=", approximate ones after "≈",
 * and solved lines after "->".
 */
package expr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.DisplaySettings;
import app.eval.EvalState;
import calc.Node;
import java.util.ArrayList;
import java.util.List;
import math.engine.ExpressionEvaluator;
import org.junit.Test;
import parser.ExpressionParser;

/** The symbolic jobs typed as lines, with the calls MathLoader makes; each line in the state the one above leaves. */
public class AlgebraJobTest {
    /**
     * Shared by every compute call in one test instance.
     */
    private final DisplaySettings settings = new DisplaySettings();

    private List<String> compute(String... lines) {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        // The first line's parent is a child of the root state, bound back to that root before any
        // line runs.
        EvalState state = new EvalState(), next = state.child();
        next.bind(state);
        List<String> out = new ArrayList<>();
        for (String text : lines) {
            EvalState child = next.child();
            ExpressionParser parser = new ExpressionParser(child, settings);
            Node expr = evaluator.evaluateTree(evaluator.parseString(text, parser), parser, child);
            out.add(parser.finish(expr).toText(false));
            // The next line's state descends from this one, which carries definitions forward.
            next = child;
        }
        return out;
    }

    @Test
    public void simplification() {
        List<String> r = compute("2x+3x-x", "(x+1)*(x-1)", "(x^2-1)/(x-1)", "(x^2+1)/(x+1)", "x/2+x/3", "x*(3sqrt(2)-sqrt(2))",
                "1/(x+1)+1/(x-1)", "sqrt(8)", "sqrt(2)*sqrt(2)", "1/2+sqrt(2)/2+1/2", "3*sqrt(2)");
        assertEquals("2x+3x-x=4*x", r.get(0));
        assertEquals("(x+1)*(x-1)=x^2-1", r.get(1));
        assertEquals("(x^2-1)/(x-1)=x+1", r.get(2));
        // A division that does not come out even leaves a remainder term: x^2+1 over x+1 is x-1
        // plus 2/(x+1).
        assertEquals("(x^2+1)/(x+1)=x-1+2/(x+1)", r.get(3));
        assertEquals("x/2+x/3=5*x/6", r.get(4));
        assertEquals("x*(3sqrt(2)-sqrt(2))=2*sqrt(2)*x", r.get(5));
        // Fractions over different denominators combine: (x-1)+(x+1) over (x+1)(x-1) gives
        // 2x/(x^2-1).
        assertEquals("1/(x+1)+1/(x-1)=(2*x)/(x^2-1)", r.get(6));
        assertEquals("sqrt(8)=2sqrt(2)", r.get(7));
        assertEquals("sqrt(2)*sqrt(2)=2", r.get(8));
        assertEquals("1/2+sqrt(2)/2+1/2=1+sqrt(2)/2", r.get(9));
        // A surd multiple that does not simplify further is shown as an approximation, so only its
        // leading digits are checked.
        assertTrue(r.get(10), r.get(10).startsWith("3*sqrt(2)\u22484.2426"));
        // A separate compute call starts from fresh state, and the nested square roots fold into
        // one fourth root.
        assertEquals("sqrt(sqrt(-2))=root[4](-2)", compute("sqrt(sqrt(-2))").get(0));
    }

    @Test
    public void derivatives() {
        List<String> r = compute("d/dx x^3", "d/dy x*y^2", "d^2/dx^2 x^4", "f(x)=x^3+x", "f'(x)", "f''(x)", "x=2", "f'(x)",
                "f'(3)", "f''(x+1)", "d^2/dx dy x^2*y^3");
        assertEquals("d/dx x^3=3*x^2", r.get(0));
        assertEquals("d/dy x*y^2=2*x*y", r.get(1));
        assertEquals("d^2/dx^2 x^4=12*x^2", r.get(2));
        // Index 3 holds the definition f(x)=x^3+x, so f' is 3x^2+1 and f'' is 6x.
        assertEquals("f(x)'=3*x^2+1", r.get(4));
        assertEquals("f(x)''=6*x", r.get(5));
        // After x=2 at index 6, f'(x) is 3*4+1=13, f'(3) is 27+1=28, and f''(x+1) at x=2 is
        // 6*3=18.
        assertEquals("f(x)'=13", r.get(7));
        assertEquals("f'(3)=28", r.get(8));
        assertEquals("f''(x+1)=18", r.get(9));
        // Mixed second derivative: d/dy of x^2*y^3 is 3x^2y^2, then d/dx gives 6xy^2; the typed
        // "dx dy" prints as "dxdy".
        assertEquals("d^2/dxdy x^2*y^3=6*x*y^2", r.get(10));
        // An argument that names the other parameter is not substituted twice.
        r = compute("g(a, b)=a-b", "lim[b=3](g(b, 1))");
        // g(b, 1) is b-1, which is 2 at b=3.
        assertEquals("lim[b=3](g(b, 1))=2", r.get(1));
    }

    @Test
    public void limits() {
        List<String> r = compute("lim[x=inf]((2x^2+1)/(x^2-3))", "lim[x=1]((x^2-1)/(x-1))", "lim[x=inf](1/x)",
                "lim[x=0](1/x)", "lim[x=inf]((1+1/x)^x)", "lim[x=0](sin(x)/x)", "lim[x=inf](sqrt(x+1)-sqrt(x))",
                "lim[x=inf](2x/(3x))", "lim[x=inf](2x*(1/(3x)))", "lim[x=-inf](arccot(x))",
                "lim[x=-inf](x^3-x)", "lim[x=inf](-x^2+x)", "lim[x=inf](arccsc(x))", "lim[x=2-](round(x))",
                "lim[x=0](x^(1/2))");
        // The typed inf prints as the infinity sign.
        assertEquals("lim[x=\u221e]((2x^2+1)/(x^2-3))=2", r.get(0));
        assertEquals("lim[x=1]((x^2-1)/(x-1))=2", r.get(1));
        assertEquals("lim[x=\u221e](1/x)=0", r.get(2));
        // When the two sides disagree, the answer lists both one-sided limits, here -inf from the
        // left and inf from the right.
        assertEquals("lim[x=0](1/x)={-\u221e, \u221e}", r.get(3));
        assertEquals("lim[x=\u221e]((1+1/x)^x)=e", r.get(4));
        assertTrue(r.get(5), r.get(5).endsWith("\u22481"));
        assertEquals("lim[x=\u221e](sqrt(x+1)-sqrt(x))=0", r.get(6));
        assertEquals("lim[x=\u221e](2x/(3x))=2/3", r.get(7));
        assertEquals("lim[x=\u221e](2x*(1/(3x)))=2/3", r.get(8));
        assertEquals("lim[x=-\u221e](arccot(x))=pi", r.get(9));
        assertEquals("lim[x=-\u221e](x^3-x)=-\u221e", r.get(10));
        assertEquals("lim[x=\u221e](-x^2+x)=-\u221e", r.get(11));
        assertEquals("lim[x=\u221e](arccsc(x))=0", r.get(12));
        assertEquals("lim[x=2-](round(x))=2", r.get(13));
        // From the left, x^(1/2) has no real value, so that side is NaN.
        assertEquals("lim[x=0](x^(1/2))={NaN, 0}", r.get(14));
        // a falling argument comes from the other side: -x comes to -2 from above as x comes to 2
        // from below, and to 0 from below as x comes to 0 from above
        r = compute("lim[x=2-](frac(-x))", "lim[x=2-](trunc(-x))", "lim[x=2-](frac(x))", "lim[x=0+](csc(-x))",
                "lim[x=0+](cot(-x))", "lim[x=0+](coth(-x))", "lim[x=0+](csch(-x))", "lim[x=0+](arcsch(-x))",
                "lim[x=0-](arsech(-x))", "lim[x=0-](ln(-x))", "lim[x=0-](log[2](-x))");
        // For example x=1.99 gives -x=-1.99, whose trunc is -1 and whose frac is -0.99, tending to
        // -1; frac(1.99)=0.99 tends to 1.
        assertEquals("lim[x=2-](frac(-x))=-1", r.get(0));
        assertEquals("lim[x=2-](trunc(-x))=-1", r.get(1));
        assertEquals("lim[x=2-](frac(x))=1", r.get(2));
        // Results 3 to 7, the reciprocal and hyperbolic functions of -x as x comes to 0 from
        // above, all tend to -inf.
        for (int i = 3; i < 8; i++) assertTrue(r.get(i), r.get(i).endsWith("=-\u221e"));
        assertEquals("lim[x=0-](arsech(-x))=\u221e", r.get(8));
        assertTrue(r.get(9), r.get(9).endsWith("=-\u221e") && r.get(10).endsWith("=-\u221e"));
    }

    @Test
    public void integrals() {
        List<String> r = compute("int[0,1](x^2)dx", "int[2,0](x)dx", "int[1,1](1/x)dx");
        // The integral is computed numerically and shown as approximate, so only the leading
        // digits of 1/3 are checked.
        assertTrue(r.get(0), r.get(0).startsWith("int[0,1](x^2)dx\u22480.33333333"));
        // Reversed bounds give a negative area: -(2^2/2)=-2.
        assertEquals("int[2,0](x)dx\u2248-2", r.get(1));
        // Equal bounds give an exact 0, even for 1/x.
        assertEquals("int[1,1](1/x)dx=0", r.get(2));
    }

    @Test
    public void equations() {
        List<String> r = compute("2x+1=5", "x^2+x-6=0", "x^2-2=0", "x^2+1=0", "x^3-6x^2+11x-6=0", "e^x=2", "sqrt(x)=3",
                "x+1/x=2", "1/x=0", "x^4-3x^2+x=0");
        assertEquals("2x+1=5->x=2", r.get(0));
        // Several roots are listed in brackets in the order the solver yields them, which for the
        // cubic is 1, 3, 2.
        assertEquals("x^2+x-6=0->x=[2, -3]", r.get(1));
        assertEquals("x^2-2=0->x=[sqrt(2), -sqrt(2)]", r.get(2));
        assertEquals("x^2+1=0->x=[i, -i]", r.get(3));
        assertEquals("x^3-6x^2+11x-6=0->x=[1, 3, 2]", r.get(4));
        assertEquals("e^x=2->x=ln(2)", r.get(5));
        assertEquals("sqrt(x)=3->x=9", r.get(6));
        assertEquals("x+1/x=2->x=1", r.get(7));
        // Lowercased so either case of false passes, since no x satisfies 1/x=0.
        assertEquals("1/x=0->false", r.get(8).toLowerCase());
        // The quartic has the root 0 and irrational roots, so only the start of the list is
        // checked.
        assertTrue(r.get(9), r.get(9).startsWith("x^4-3x^2+x=0->x=[0, 0.347"));
    }

    @Test
    public void inequalities() {
        List<String> r = compute("2x+1<5", "x^2<4", "x^2>=1", "1<x<=3", "x^2+1<0", "x<>2", "(x-1)/(x+2)>0", "1/x>1",
                "abs(x)<2", "x+1/x>2");
        assertEquals("2x+1<5->x<2", r.get(0));
        assertEquals("x^2<4->-2<x<2", r.get(1));
        // Solution sets with gaps are printed as intervals joined by "or".
        assertEquals("x^2>=1->(-\u221e, -1] or [1, \u221e)", r.get(2));
        assertEquals("1<x<=3->1<x<=3", r.get(3));
        assertEquals("x^2+1<0->false", r.get(4).toLowerCase());
        assertEquals("x<>2->(-\u221e, 2) or (2, \u221e)", r.get(5));
        assertEquals("(x-1)/(x+2)>0->(-\u221e, -2) or (1, \u221e)", r.get(6));
        assertEquals("1/x>1->0<x<1", r.get(7));
        assertEquals("abs(x)<2->-2<x<2", r.get(8));
        // x+1/x>2 holds for every positive x except 1, where the sum equals 2.
        assertEquals("x+1/x>2->(0, 1) or (1, \u221e)", r.get(9));
    }

    /** Lines that showed the slips mended: squared sech/csch, the root derivative's exponent, radical coefficient merges, arccot at infinity. */
    @Test
    public void mendedSlips() {
        List<String> r = compute("d/dx tanh(x)", "d/dx coth(x)", "d/dx sqrt(x)", "x*(3sqrt(2))/3", "x*(2sqrt(3)+sqrt(3))",
                "lim[x=inf](arccot(x))");
        // Expected forms: sech squared for tanh, minus csch squared for coth, and the square root
        // derivative written with exponent 1/2.
        assertEquals("d/dx tanh(x)=sech(x)^2", r.get(0));
        assertEquals("d/dx coth(x)=-csch(x)^2", r.get(1));
        assertEquals("d/dx sqrt(x)=1/(2*x^(1/2))", r.get(2));
        assertEquals("x*(3sqrt(2))/3=sqrt(2)*x", r.get(3));
        assertEquals("x*(2sqrt(3)+sqrt(3))=3*sqrt(3)*x", r.get(4));
        // arccot tends to 0 at +inf, in contrast to pi at -inf in limits.
        assertEquals("lim[x=\u221e](arccot(x))=0", r.get(5));
    }
}
