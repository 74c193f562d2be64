package math.layout;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Internal attributes object specifying Enclose specific values.
 *
 */
public class EncloseAttributes extends Attributes
{
	/**
	 * Set of ways to enclose an element.
	 */
	public enum EncloseNotation
	{
		/**
		 * Lines surrounding all four sides.
		 */
		Box,
		
		/**
		 * Rounded lines surrounding all four sides.
		 */
		RoundedBox,
		
		/**
		 * A circle enclosing.
		 */
		Circle,
		
		/**
		 * A line enclosing on the direct left side.
		 */
		Left,
		
		/**
		 * A line enclosing on the direct right side. 
		 */
		Right,
		
		/**
		 * A line enclosing the top side.
		 */
		Top,
		
		/**
		 * A line enclosing the bottom side.
		 */
		Bottom,
		
		/**
		 * A diagonal strike across the element.
		 */
		UpDiagonalStrike,
		
		/**
		 * A reverse diagonal strike across the element.
		 */
		DownDiagonalStrike,
		
		/**
		 * A vertical strike across the element.
		 */
		VerticalStrike,
		
		/**
		 * A horizontal strike across the element.
		 */
		HorizontalStrike;

		/**
		 * Collects all the possible notations by name.
		 */
		public static Map byName = new HashMap(); static
		{
			// byName holds the lowercase form of every constant name.
			EncloseNotation[] notations = values();
			for (int i = 0; i < notations.length; i++)
			{
				EncloseNotation notation = notations[i];
				// Locale.US keeps the lowercase keys independent of the device locale. Lookups
				// must use lowercase keys such as "updiagonalstrike".
				byName.put(notation.name().toLowerCase(Locale.US), notation);
			}
		}
	}

	/**
	 * Ways to enclose the given element.
	 */
	public EnumSet notations;
}
