package app.eval;

import calc.CalcContext;
import eval.DefaultCalcContext;
import eval.FunctionDef;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state one worksheet line leaves: the variables and functions defined so far. A child starts
 * from its parent's definitions and shares its cancel flag (CalcContext's changed flag).
 */
public class EvalState extends DefaultCalcContext implements Computation {
    public EvalState() {
    }

    /** Starts from the definitions of a library, with a cancel flag of its own. */
    public EvalState(CalcContext library) {
        copyFrom(library);
        changed = new AtomicBoolean();
        for (Object f : library.getFunctions()) {
            onEvent((FunctionDef) f);
        }
    }

    /** The state of the next line: sees what this one defines; what it defines stays its own. */
    public EvalState child() {
        EvalState child = new EvalState();
        child.copyFrom(this);
        child.functions.putAll(functions);
        return child;
    }

    /** From now on this state is cancelled together with the given one. */
    public void bind(EvalState state) {
        shareChangedFlag(state);
    }

    @Override
    public boolean isCancelled() {
        return isChanged();
    }

    @Override
    public void cancel() {
        changed.set(true);
    }
}
