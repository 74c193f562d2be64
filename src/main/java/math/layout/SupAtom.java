package math.layout;

import math.units.Length;

/**
 * Attributes of a base with superscript.
 */
public class SupAtom extends Attributes {

    /**
     * Upper bound on the superscript shift, or null.
     */
    public Length shiftDimension;
}
