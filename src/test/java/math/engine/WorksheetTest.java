/*
 * Evaluates worksheet lines the way the loader does and checks the text each line finishes with,
 * or its error message. Each line runs in a child of the last successful line's state. As a
 * result, assignments and function definitions reach the lines below, and a failing line does not.
 * results and errors grow across every compute call in a test, so later calls continue the line
 * numbering unless the lists are cleared.
 */
package math.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.DisplaySettings;
import app.eval.EvalState;
import app.math.NumberUtil;
import app.math.Value;
import base.BinaryBase;
import calc.Node;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import parser.ExpressionParser;

/** Worksheet lines evaluated with the calls MathLoader makes, each line in the state the one above leaves. */
public class WorksheetTest {
    private final DisplaySettings settings = new DisplaySettings();
    /**
     * Indexed by line across all compute calls in one test; a failed line holds null here and its
     * message in errors.
     */
    private final List<Node> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    /** MathLoader.computeItems: parse in a child state, evaluate, finish; a failed line passes its input state on. */
    private List<Node> compute(String... lines) {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        // The first line state is a child bound to the root, so cancelling the root reaches every
        // line.
        EvalState state = new EvalState(), next = state.child();
        next.bind(state);
        for (String text : lines) {
            try {
                EvalState child = next.child();
                ExpressionParser parser = new ExpressionParser(child, settings);
                Node expr = evaluator.parseString(text, parser);
                expr = evaluator.evaluateTree(expr, parser, child);
                results.add(parser.finish(expr));
                errors.add(null);
                // Only a successful line becomes the parent of the next one; after a
                // RuntimeException, next stays put and that line's bindings are dropped.
                next = child;
            } catch (RuntimeException e) {
                results.add(null);
                errors.add(e.getMessage());
            }
        }
        // Returns the shared list, which includes results from earlier calls.
        return results;
    }

    private String text(int line) {
        return results.get(line).toText(false);
    }

    /** The value a line computed, as the display settings show it. */
    private String shown(int line) {
        // Valid only for a line that produced a binary node whose right side is a Value; otherwise
        // the casts throw.
        return NumberUtil.toText((Value) ((BinaryBase) results.get(line)).getRight(), settings);
    }

    @Test
    public void fractionsAndMixedNumbers() {
        // 1 2/3 is a mixed number: 1/2+5/3 = 13/6, shown as 2 1/6 once fixed fractions are on.
        compute("1/2+1 2/3");
        assertEquals("1/2+1 2/3=13/6", text(0));
        settings.setFixedFraction(true);
        compute("1/2+1 2/3", "1/2-1 2/3", "4/2");
        assertEquals("1/2+1 2/3=2 1/6", text(1));
        assertEquals("1/2-1 2/3=-1 1/6", text(2));
        assertEquals("4/2=2", text(3));
    }

    @Test
    public void largePowerStaysExact() {
        compute("2^100");
        assertEquals("2^100=1267650600228229401496703205376", text(0));
    }

    @Test
    public void decimalSumRoundsToPrecision() {
        settings.setPrecision(4);
        compute("0.5+1/3", "0.1+0.2", "pi*1000");
        assertEquals("0.5+1/3\u22480.8333", text(0));
        // 0.1+0.2 is exact 0.3, not the binary floating-point sum, while 0.5+1/3 is cut to four
        // digits.
        assertEquals("0.1+0.2=0.3", text(1));
        assertEquals("pi*1000\u22483142", text(2));
    }

    @Test
    public void squareRootOfNegativeIsImaginary() {
        compute("sqrt(-4)");
        assertEquals("sqrt(-4)=2i", text(0));
        settings.setComplexFormat(DisplaySettings.ComplexFormat.POLAR);
        compute("sqrt(-4)", "2..1");
        // In polar form 2i prints as modulus 2 with angle pi/2.
        assertEquals("2\u22201.570796326794897", shown(1));
        assertEquals("2..1", shown(2));
    }

    @Test
    public void variableAssignedIsUsedBelow() {
        compute("x=5", "x+1", "x=x*2", "x");
        assertEquals("x=5", text(0));
        assertEquals("x+1=6", text(1));
        // The right side uses x from the line above: 5*2 = 10.
        assertEquals("x=x*2=10", text(2));
        assertEquals("x=10", text(3));
    }

    @Test
    public void functionDefinedIsCalledBelow() {
        compute("f(x)=x^2+1", "f(3)", "g(a, b)=f(a)*b", "g(2, 5)");
        assertEquals("f(x)=x^2+1", text(0));
        assertEquals("f(3)=10", text(1));
        // g calls f from two lines above: f(2)*5 = 5*5 = 25.
        assertEquals("g(2, 5)=25", text(3));
    }

    @Test
    public void errorsStayOnTheirLine() {
        compute("y=2", "1/0", "3+*4", "(1+2", "y+1");
        assertEquals("Division by zero", errors.get(1));
        assertEquals("Unexpected '*' at 2", errors.get(2));
        assertEquals("(1+2)=3", text(3));
        assertEquals("y+1=3", text(4));
        settings.setStrict(true);
        // Clearing both lists restarts line numbering at 0 for the next call.
        results.clear();
        errors.clear();
        compute("(1+2");
        assertEquals("Missing ')' at 4", errors.get(0));
    }

    @Test
    public void commentLineHasNoResult() {
        compute("//workspace 2", "2*3 // six");
        assertEquals("//workspace 2", text(0));
        // A trailing comment is kept after the result.
        assertEquals("2*3=6 // six", text(1));
    }

    /** MathLoader.evaluateItem: before computing, a line shows its input with the edit style. */
    @Test
    public void parsedLineShowsItsInput() {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        EvalState state = new EvalState().child();
        ExpressionParser parser = new ExpressionParser(state, settings);
        Node expr = evaluator.parseString("sin(x)+1", parser);
        // Before evaluation the line is only wrapped for display, giving a reference node whose
        // symbol is the edit style.
        Node shown = parser.finish(evaluator.wrapDisplay(expr, parser.getDisplayMode()));
        assertEquals("sin(x)+1", shown.toText(false));
        assertEquals(settings.getEditStyle(), ((calc.Reference) shown).getSymbol());
        assertEquals(4, parser.getCount());
        assertFalse(parser.hasWarnings());
    }

    @Test
    public void comparisonsAndChains() {
        compute("1<2", "3<=2", "1<2<3", "2=2", "1/2=0.5", "2<>2");
        assertEquals("1<2=true", text(0));
        assertEquals("3<=2=false", text(1));
        assertEquals("1<2<3=true", text(2));
        assertEquals("2=2=true", text(3));
        // Exact 1/2 and decimal 0.5 compare as equal.
        assertEquals("1/2=0.5=true", text(4));
        assertEquals("2<>2=false", text(5));
        compute("1<x+1<3", "-1<2x+1<5", "2<x<1");
        // With a variable, the chain is solved for x: 1<x+1<3 gives 0<x<2, and 2<x<1 has no
        // solution.
        assertEquals("1<x+1<3->0<x<2", text(6));
        assertEquals("-1<2x+1<5->-1<x<2", text(7));
        assertEquals("2<x<1->false", text(8));
    }

    @Test
    public void matricesAndFunctionsByName() {
        compute("A=[[1, 2], [3, 4]]", "det(A)", "A^T", "[1, 2]+[3, 4]", "gcd(12, 18)", "5!", "mean(1, 2, 3)",
                "sum[i=1, 10](i^2)", "log[2](8)");
        assertEquals("det(A)=-2", text(1));
        assertEquals("A^T=[[1, 3], [2, 4]]", text(2));
        assertEquals("[1, 2]+[3, 4]=[4, 6]", text(3));
        assertEquals("gcd(12, 18)=6", text(4));
        assertEquals("5!=120", text(5));
        assertEquals("mean(1, 2, 3)=2", text(6));
        assertEquals("sum[i=1, 10](i^2)=385", text(7));
        // This value is printed through the display settings.
        assertEquals("3", shown(8));
        compute("[1, 2]=[1, 3]", "[[1, 2], [3, 4]]/[[1, 0], [0, 2]]=[[1, 1], [3, 2]]");
        assertEquals("[1, 2]=[1, 3]=false", text(9));
        // Dividing by diag(1, 2) halves the second column, so the comparison holds.
        assertEquals("[[1, 2], [3, 4]]/[[1, 0], [0, 2]]=[[1, 1], [3, 2]]=true", text(10));
    }

    @Test
    public void anglesFollowTheSettings() {
        settings.setAngleUnit(DisplaySettings.AngleUnit.DEGREES);
        compute("sin(90)");
        assertEquals("1", shown(0));
    }

    @Test
    public void libraryFunctionsSeeEachOther() {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        eval.DefaultCalcContext library = new eval.DefaultCalcContext();
        // area is parsed before sq exists, so every function is registered only after all are
        // parsed.
        library.onEvent(evaluator.parseExecutor("area", "r", "sq(r)*3"));
        library.onEvent(evaluator.parseExecutor("sq", "x", "t=x*x\nt"));
        for (Object f : library.getFunctions()) {
            ((eval.FunctionDef) f).register(library);
        }
        EvalState state = new EvalState(library).child();
        ExpressionParser parser = new ExpressionParser(state, settings);
        // area(2) = sq(2)*3 = 4*3 = 12.
        assertEquals("area(2)=12", evaluator.evaluateTree(evaluator.parseString("area(2)", parser), parser, state).toText(false));
        // t is local to sq's body and does not leak into the library's variables.
        assertNull(library.getVar(new calc.Variable("t", null)));
    }

    @Test
    public void statesChainAndCancel() {
        EvalState root = new EvalState(), line = root.child();
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        evaluator.evaluateString("z=7", line);
        EvalState below = line.child();
        // A child sees its parent's variables, but the parent does not see the child's.
        assertTrue(below.hasVar(new calc.Variable("z", null)));
        assertFalse(root.hasVar(new calc.Variable("z", null)));
        EvalState request = new EvalState();
        // Binding links below to request, so cancelling request cancels below's descendants and
        // leaves the root untouched.
        below.bind(request);
        EvalState deeper = below.child();
        request.cancel();
        assertTrue(deeper.isCancelled());
        assertFalse(root.isCancelled());
    }
}
