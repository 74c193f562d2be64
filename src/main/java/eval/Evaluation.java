package eval;

import calc.CalcContext;

/**
 * A context for one evaluation step (function-call arguments, integration samples): a copy of the
 * variables of its parent, sharing the parent's changed flag.
 */
public class Evaluation extends CalcContext {
    public Evaluation(CalcContext parent) {
        copyFrom(parent);
    }
}
