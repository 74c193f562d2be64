/*
 * Attribute record holding an alignment, Center unless set, and a stretchy flag.
 */
package math.layout;

public class AlignedElement extends Attributes {
    public Alignment alignment = Alignment.Center;
    public boolean stretchy;
}
