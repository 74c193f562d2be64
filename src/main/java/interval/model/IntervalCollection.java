/*
 * Describes a countable collection of Value elements that can be rebuilt from a new list.
 */
package interval.model;

import app.math.Value;
import calc.Evaluable;

import java.util.List;

public interface IntervalCollection extends Evaluable
{
    IntervalCollection withElements(List p0);
    
    int count();
    
    List<Value> getElements();
}
