package math.layout;

import xa.Length;

/**
 * Attributes of a base with superscript.
 */
public class SupAtom extends Attributes {

    /**
     * Upper bound on the superscript shift, or null.
     */
    public Length shiftDimension;
}
