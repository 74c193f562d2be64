package eval;

import calc.CalcContext;
import calc.Evaluable;
import java.util.List;

/** A user-defined function: name, parameters (Variables) and body nodes. */
public class FunctionDef {
    protected String name;
    protected List parameters;
    protected List bodies;

    public FunctionDef(String name, List parameters, List bodies) {
        this.name = name;
        this.parameters = parameters;
        this.bodies = bodies;
    }

    public String getName() {
        return name;
    }

    public List getParameters() {
        return parameters;
    }

    public List getBodies(CalcContext context) {
        return bodies;
    }

    /** Evaluates the body with the parameters bound in the context. */
    public Evaluable evaluate(CalcContext context) {
        throw new UnsupportedOperationException("issue 4");
    }
}
