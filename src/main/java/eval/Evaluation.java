package eval;

import calc.CalcContext;
import java.util.Collection;

/**
 * A context for one evaluation step (function-call arguments, integration samples): a copy of the
 * variables of its parent, sharing the parent's changed flag and seeing the parent's functions.
 */
public class Evaluation extends CalcContext {
    private final CalcContext parent;

    public Evaluation(CalcContext parent) {
        this.parent = parent;
        copyFrom(parent);
    }

    @Override
    public FunctionDef findFunction(String name) {
        return parent.findFunction(name);
    }

    @Override
    public Collection getFunctions() {
        return parent.getFunctions();
    }
}
