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
    private final DisplaySettings settings = new DisplaySettings();

    private List<String> compute(String... lines) {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        EvalState state = new EvalState(), next = state.child();
        next.bind(state);
        List<String> out = new ArrayList<>();
        for (String text : lines) {
            EvalState child = next.child();
            ExpressionParser parser = new ExpressionParser(child, settings);
            Node expr = evaluator.evaluateTree(evaluator.parseString(text, parser), parser, child);
            out.add(parser.finish(expr).toText(false));
            next = child;
        }
        return out;
    }

    @Test
    public void simplification() {
        List<String> r = compute("2x+3x-x", "(x+1)*(x-1)", "(x^2-1)/(x-1)", "(x^2+1)/(x+1)", "x/2+x/3", "x*(3sqrt(2)-sqrt(2))");
        assertEquals("2x+3x-x=4*x", r.get(0));
        assertEquals("(x+1)*(x-1)=x^2-1", r.get(1));
        assertEquals("(x^2-1)/(x-1)=x+1", r.get(2));
        assertEquals("(x^2+1)/(x+1)=x-1+2/(x+1)", r.get(3));
        assertEquals("x/2+x/3=5*x/6", r.get(4));
        assertEquals("x*(3sqrt(2)-sqrt(2))=2*sqrt(2)*x", r.get(5));
    }

    @Test
    public void derivatives() {
        List<String> r = compute("d/dx x^3", "d/dy x*y^2", "d^2/dx^2 x^4", "f(x)=x^3+x", "f'(x)", "f''(x)", "x=2", "f'(x)");
        assertEquals("d/dx x^3=3*x^2", r.get(0));
        assertEquals("d/dy x*y^2=2*x*y", r.get(1));
        assertEquals("d^2/dx^2 x^4=12*x^2", r.get(2));
        assertEquals("f(x)'=3*x^2+1", r.get(4));
        assertEquals("f(x)''=6*x", r.get(5));
        assertEquals("f(x)'=13", r.get(7));
    }

    @Test
    public void limits() {
        List<String> r = compute("lim[x=inf]((2x^2+1)/(x^2-3))", "lim[x=1]((x^2-1)/(x-1))", "lim[x=inf](1/x)",
                "lim[x=0](1/x)", "lim[x=inf]((1+1/x)^x)", "lim[x=0](sin(x)/x)");
        assertEquals("lim[x=\u221e]((2x^2+1)/(x^2-3))=2", r.get(0));
        assertEquals("lim[x=1]((x^2-1)/(x-1))=2", r.get(1));
        assertEquals("lim[x=\u221e](1/x)=0", r.get(2));
        assertEquals("lim[x=0](1/x)={-\u221e, \u221e}", r.get(3));
        assertTrue(r.get(4), r.get(4).endsWith("\u22482.718281828459045"));
        assertTrue(r.get(5), r.get(5).endsWith("\u22481"));
    }

    @Test
    public void integrals() {
        List<String> r = compute("int[0,1](x^2)dx", "int[2,0](x)dx", "int[1,1](1/x)dx");
        assertTrue(r.get(0), r.get(0).startsWith("int[0,1](x^2)dx\u22480.33333333"));
        assertEquals("int[2,0](x)dx\u2248-2", r.get(1));
        assertEquals("int[1,1](1/x)dx=0", r.get(2));
    }

    @Test
    public void equations() {
        List<String> r = compute("2x+1=5", "x^2+x-6=0", "x^2-2=0", "x^2+1=0", "x^3-6x^2+11x-6=0", "e^x=2", "sqrt(x)=3");
        assertEquals("2x+1=5->x=2", r.get(0));
        assertEquals("x^2+x-6=0->x=[2, -3]", r.get(1));
        assertEquals("x^2-2=0->x=[sqrt(2), -sqrt(2)]", r.get(2));
        assertEquals("x^2+1=0->x=[i, -i]", r.get(3));
        assertEquals("x^3-6x^2+11x-6=0->x=[1, 3, 2]", r.get(4));
        assertEquals("e^x=2->x=ln(2)", r.get(5));
        assertEquals("sqrt(x)=3->x=9", r.get(6));
    }

    @Test
    public void inequalities() {
        List<String> r = compute("2x+1<5", "x^2<4", "x^2>=1", "1<x<=3", "x^2+1<0");
        assertEquals("2x+1<5->x<2", r.get(0));
        assertEquals("x^2<4->-2<x<2", r.get(1));
        assertEquals("x^2>=1->(-\u221e, -1] or [1, \u221e)", r.get(2));
        assertEquals("1<x<=3->1<x<=3", r.get(3));
        assertEquals("x^2+1<0->false", r.get(4).toLowerCase());
    }

    /** Lines that showed the slips mended: squared sech/csch, the root derivative's exponent, radical coefficient merges. */
    @Test
    public void mendedSlips() {
        List<String> r = compute("d/dx tanh(x)", "d/dx coth(x)", "d/dx sqrt(x)", "x*(3sqrt(2))/3", "x*(2sqrt(3)+sqrt(3))");
        assertEquals("d/dx tanh(x)=sech(x)^2", r.get(0));
        assertEquals("d/dx coth(x)=-csch(x)^2", r.get(1));
        assertEquals("d/dx sqrt(x)=1/(2*x^(1/2))", r.get(2));
        assertEquals("x*(3sqrt(2))/3=sqrt(2)*x", r.get(3));
        assertEquals("x*(2sqrt(3)+sqrt(3))=3*sqrt(3)*x", r.get(4));
    }
}
