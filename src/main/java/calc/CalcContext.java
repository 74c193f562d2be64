/*
 * Holds variable bindings from Variable to Node, plus a change flag kept in an AtomicBoolean
 * object that several contexts can share by reference. Function lookup, events and the parent give
 * empty results in this class.
 */
package calc;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import eval.FunctionDef;

public class CalcContext 
{
    protected Map vars = new HashMap();
    protected AtomicBoolean changed = new AtomicBoolean();

    public void onEvent(FunctionDef evt)
    {
    	
    }
    
    protected void copyFrom(CalcContext orig)
    {
        vars = new HashMap(orig.vars);
        // The flag object is shared, not copied, so the copy and the original read the same flag,
        // while vars get a shallow copy of the bindings.
        changed = orig.changed;
    }
    
    public void shareChangedFlag(CalcContext ctx)
    {
        changed = ctx.changed;
    }
    
    public FunctionDef findFunction(String varName)
    {
        return null;
    }
    
    public Collection getFunctions()
    {
        return Collections.EMPTY_LIST;
    }
    
    public Node getParent()
    {
        return null;
    }

    public Node getVar(Variable var)
    {
        // Returns null both for an unbound variable and for one bound to null; hasVar tells the
        // two apart.
        return (Node)vars.get(var);
    }

    public Set getVarNames()
    {
        // This is the map's live key view, so it reflects later setVar and removeVar calls.
        return vars.keySet();
    }

    public boolean hasVar(Variable var)
    {
        return vars.containsKey(var);
    }

    public boolean isChanged()
    {
        return changed.get();
    }

    public void setVar(Variable var, Node val)
    {
        vars.put(var, val);
    }

    public void removeVar(Variable var)
    {
        vars.remove(var);
    }

    @Override
    public String toString()
    {
        return "CalcContext [vars=" + vars + "]";
    }
}
