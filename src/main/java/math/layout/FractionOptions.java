package math.layout;

import style.BorderWidth;

/**
 * The options representing a fraction.
 * 
 */
public class FractionOptions extends Attributes
{
    /**
     * Fraction layout pads by 3 dp on each side only when its span's padded flag is set.
     */
    public boolean padded = false;
    
	/** Alignment for the numerator element. */
	public Attributes.Alignment numeratorAlign = Attributes.Alignment.Center;

	/** Alignment for the denominator element. */
	public Attributes.Alignment denominatorAlign = Attributes.Alignment.Center;

	/**
	* The thickness of the line between the numerator and denominator.
	*/
	public BorderWidth lineStyle = BorderWidth.DEFAULT;

	/**
	 * The script level used for the numerator and denominator.
	 */
	public int scriptLevel = 0;

}
