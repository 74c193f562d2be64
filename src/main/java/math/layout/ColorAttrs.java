/*
 * Holds one optional length that SubSupAtom, when it is not null, uses as the least downward shift
 * of its script.
 */
package math.layout;

import xa.Length;

public class ColorAttrs extends Attributes {

	public Length color;

}
