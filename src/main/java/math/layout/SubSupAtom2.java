package math.layout;

import xa.Length;

/**
 * Attributes of a base with subscript and superscript.
 */
public class SubSupAtom2 extends Attributes {

    /**
     * Lower bound on the subscript shift, or null.
     */
    public Length subDimension;

    /**
     * Upper bound on the superscript shift, or null.
     */
    public Length supDimension;
}
