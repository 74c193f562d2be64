/*
 * Holds two root lists as given. A set counts as symbolic exactly when its symbolic list is not
 * null, even if that list is empty. Precision and limit stay null until their setters are called.
 */
package interval.model;

import java.math.MathContext;
import java.util.List;

/** The roots the equation solver found: exact (symbolic) ones, or else numeric ones. */
public class SolutionSet {
    protected List symbolicRoots, numericRoots;
    protected MathContext precision;
    protected Integer limit;

    public SolutionSet(List symbolicRoots, List numericRoots) {
        this.symbolicRoots = symbolicRoots;
        this.numericRoots = numericRoots;
    }

    public boolean isSymbolic() {
        return symbolicRoots != null;
    }

    public List getSymbolicRoots() {
        return symbolicRoots;
    }

    public List getNumericRoots() {
        return numericRoots;
    }

    public void setPrecision(MathContext precision) {
        this.precision = precision;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
