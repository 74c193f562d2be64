/*
 * Checks whole typed lines end to end: each line is parsed, evaluated and finished into text that
 * shows the line and its exact value.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import app.config.DisplaySettings;
import app.eval.EvalState;
import calc.Node;
import math.engine.ExpressionEvaluator;
import org.junit.Test;
import parser.ExpressionParser;

/** Typing a line gives its value, through the parser and the evaluator. */
public class NumberJobTest {
    /**
     * Builds a fresh state, parser and evaluator for each line, so no line sees another's
     * variables; only the settings object is shared.
     */
    private static String result(String line, DisplaySettings s) {
        EvalState state = new EvalState();
        ExpressionParser parser = new ExpressionParser(state, s);
        ExpressionEvaluator evaluator = new ExpressionEvaluator(s);
        Node value = evaluator.evaluateTree(evaluator.parseString(line, parser), parser, state);
        return parser.finish(value).toText(false);
    }

    @Test
    public void linesGiveExactValues() {
        DisplaySettings s = new DisplaySettings();
        // The typed mixed number 1 2/3 is 5/3, and 1/2+5/3 gives 13/6.
        assertEquals("1/2+1 2/3=13/6", result("1/2+1 2/3", s));
        assertEquals("2^100=1267650600228229401496703205376", result("2^100", s));
        assertEquals("8^(2/3)=4", result("8^(2/3)", s));
        assertEquals("sqrt(-4)=2i", result("sqrt(-4)", s));
        assertEquals("0.1+0.2=0.3", result("0.1+0.2", s));
        // Because result passes s to every new parser and evaluator, this switch makes later
        // results print as mixed numbers: 22/3-8/3=14/3, shown as 4 2/3.
        s.setFixedFraction(true);
        assertEquals("7 1/3-2 2/3=4 2/3", result("7 1/3-2 2/3", s));
    }
}
