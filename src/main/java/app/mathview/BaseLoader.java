package app.mathview;

import java.util.List;

import app.eval.EvalState;
import app.render.Renderer;

/** Parses and computes the lines of a worksheet for MathViewModel, and names their renderer. */
public abstract class BaseLoader {
    /** Computes at most count more lines; true while lines remain. */
    public abstract boolean compute(List items, EvalState state, int count);

    public abstract EvalState createState();

    public abstract Renderer createRenderer();

    public abstract EvalState evaluateItem(Caret item, EvalState state);

    /** Parses the lines from the first changed one on; false when cancelled. */
    public abstract boolean parse(List items, EvalState state);
}
