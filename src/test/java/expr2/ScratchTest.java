package expr2;

import app.config.DisplaySettings;
import app.eval.EvalState;
import calc.Node;
import math.engine.ExpressionEvaluator;
import org.junit.Test;
import parser.ExpressionParser;

public class ScratchTest {
    @Test
    public void run() throws Exception {
        DisplaySettings settings = new DisplaySettings();
        ExpressionEvaluator ev = new ExpressionEvaluator(settings);
        EvalState state = new EvalState(), next = state.child();
        next.bind(state);
        for (String line : new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/alg-lines.txt"))).split("\n")) {
            try {
                EvalState child = next.child();
                ExpressionParser p = new ExpressionParser(child, settings);
                Node n = ev.parseString(line, p);
                n = ev.evaluateTree(n, p, child);
                System.out.println("LINE " + line + "  =>  " + p.finish(n).toText(false) + "   [" + (n instanceof base.BinaryBase ? ((base.BinaryBase) n).getRight().getClass().getSimpleName() : n.getClass().getSimpleName()) + "]");
                next = child;
            } catch (Throwable e) {
                System.out.println("LINE " + line + "  !!  " + e);
                StackTraceElement[] st = e.getStackTrace();
                for (int i = 0; i < Math.min(6, st.length); i++) System.out.println("      at " + st[i]);
            }
        }
    }
}
