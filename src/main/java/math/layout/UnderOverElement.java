/*
 * Under and over flags and script alignment, Center by default.
 */
package math.layout;

public class UnderOverElement extends Attributes {
    public boolean under;
    public boolean over;
    public Alignment alignment = Alignment.Center;
}
