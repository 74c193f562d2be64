package eval;

import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import java.util.ArrayList;
import java.util.List;
import math.engine.ExpressionEvaluator;
import parser.ExpressionParser;

/** A user-defined function: name, parameters (Variables) and body nodes. */
public class FunctionDef {
    protected String name;
    protected List parameters;
    protected List bodies;
    /** The body text of a library function, parsed again when it is registered. */
    protected String source;

    public FunctionDef(String name, List parameters, List bodies) {
        this.name = name;
        this.parameters = parameters;
        this.bodies = bodies;
    }

    public FunctionDef(String name, List parameters, String source) {
        this(name, parameters, new ArrayList());
        this.source = source;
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

    /** Runs the body lines with the parameters bound in the context; the last line gives the value. */
    public Evaluable evaluate(CalcContext context) {
        Evaluable result = null;
        for (Object body : bodies) {
            result = ExpressionEvaluator.run((Node) body, context);
        }
        return result;
    }

    /** Parses the body against the context, so that it calls the functions known there, and adds this. */
    public void register(CalcContext context) {
        context.onEvent(this);
        if (source != null) {
            try {
                bodies = new ExpressionParser(context).parseBody(source, parameters);
            } catch (calc.CalcException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }
}
