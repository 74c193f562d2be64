package eval;

import calc.CalcContext;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A context that also keeps the user functions defined in it, by name. */
public class DefaultCalcContext extends CalcContext {
    protected Map<String, FunctionDef> functions = new LinkedHashMap<>();

    @Override
    public void onEvent(FunctionDef function) {
        functions.put(function.getName(), function);
    }

    @Override
    public FunctionDef findFunction(String name) {
        return functions.get(name);
    }

    @Override
    public Collection getFunctions() {
        return functions.values();
    }
}
