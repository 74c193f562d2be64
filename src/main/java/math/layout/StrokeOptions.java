package math.layout;

import style.BorderWidth;
import xa.Length;

/**
 * The options attached to stroke line elements.
 * 
*/
public class StrokeOptions extends Attributes
{
	/**
	 * Space to the left of the stroke.
	 */
	public Length leftSpacing = Length.ZERO;

	/**
	 * Space to the right of the stroke.
	 */
	public Length rightSpacing = Length.ZERO;

	/**
	 * The width of the line. This can be a thin, medium, or thick keyword, or a length.
	 */
	public BorderWidth lineStyle = BorderWidth.DEFAULT;

	/**
	 * The offset of the line, added to the row offset.
	 */
	public int offset = 0;


	/** The number of digit columns used for aligning decimal points. */
	public int decimalDigits = 0;


}
