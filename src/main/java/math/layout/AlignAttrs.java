/*
 * Holds the alignment OverAtom uses to place its overscript, and a flag that keeps the overscript
 * at its base's size.
 */
package math.layout;

public class AlignAttrs extends Attributes {
	
	public Alignment alignment = Alignment.Center;
	
	public boolean stretchy;
	
}
