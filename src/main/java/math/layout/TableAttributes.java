package math.layout;

import java.util.ArrayList;
import java.util.List;

import xa.Length;

/**
 * Internal attributes object specifying Table specific values.
 *
 */
public class TableAttributes extends Attributes
{
	/**
	 * Supported forms of Vertical alignment.
	 */
	public enum VerticalAlign
	{
		/**
		 * Align at the top.
		 */
		top,
		
		/**
		 * Align at the bottom.
		 */
		bottom,
		
		/**
		 * Align at the center.
		 */
		center,
		
		/**
		 * Align at the baseline.
		 */
		baseline,
		
		/**
		 * Align with the axis.
		 */
		axis;
	}
	
	/**
	 * Supported forms of Horizontal alignment.
	 */
	public enum HorizontalAlign
	{
		/**
		 * Align at the left.
		 */
		left,
		
		/**
		 * Align at the center.
		 */
		center,
		
		/**
		 * Align at the right.
		 */
		right
		;
	}
	
	/**
	 * A class for aligning the Row.
	 */
	public static class AlignSpec
	{
		/**
		 * Value for aligning by index.
		 */
		public int value;
		
		/**
		 * Specified alignment form.
		 */
		public VerticalAlign alignment;
		
		/**
		 * Constructs an instance with the given index. 
		 * @param value  index value
		 */
		public AlignSpec(int value) 
		{
			// An index-built spec leaves alignment null, and Table then skips its vertical
			// adjustment.
			this.value = value;
		}
		
		/**
		 * Constructs an and instance with the given Alignment.
		 * @param alignment  Instance of VerticalAlign
		 */
		public AlignSpec(VerticalAlign alignment)
		{
			this.alignment = alignment;
		}
	}
	
	/**
	 * Used for Alignment of Row.
	 */
	public static final AlignSpec DEFAULT_ALIGN = new AlignSpec(VerticalAlign.axis);
	
	/**
	 * Default for rowAligns.
	 */
	public static final List DEFAULT_BASELINE = new LastValueList(VerticalAlign.baseline);

	/**
	 * Default for columnAligns.
	 */
	public static final List DEFAULT_CENTER = new LastValueList(HorizontalAlign.center);

	/**
	 * Default for rowSpacings.
	 */
	public static final List DEFAULT_EX_HALF = new LastValueList(new Length("0.5ex"));

	/**
	 * Default for columnSpacings.
	 */
	public static final List DEFAULT_EM_TENTH = new LastValueList(new Length("0.4em"));

	/**
	 * Default for rowGap.
	 */
	private static final Length DEFAULT_SPACING = new Length("0.2em");

	/**
	 * Default for columnGap.
	 */
	private static final Length DEFAULT_EX_QUARTER = new Length("0.25ex");

	/**
	 * An alignment specification drawn from attributes, by default set to 
	 * alignment of axis.
	 */
	public AlignSpec rowAlign = DEFAULT_ALIGN;
	
	/**
	 * A list of rows for vertical alignment. 
	 */
	public List rowAligns = DEFAULT_BASELINE;
	
	/**
	 * A list of columns for horizontal alignment.
	 */
	public List columnAligns = DEFAULT_CENTER;
	
	/**
	 * List of spaces between columns.
	 */
	public List columnSpacings = DEFAULT_EM_TENTH;
	
	/**
	 * List of spaces between rows.
	 */
	public List rowSpacings = DEFAULT_EX_HALF;
	
	/**
	 * The space set in between rows.
	 */
	public Length rowGap = DEFAULT_SPACING;
	
	/**
	 * The space set in between columns.
	 */
	public Length columnGap = DEFAULT_EX_QUARTER;
	
	/**
	 * Specialized list which shares its last value to all subsequent elements.
	 */
	public static class LastValueList extends ArrayList
	{
		/**
		 * Constructs an instance.
		 */
		public LastValueList()
		{		
		}
		
		/**
		 * Constructs an instance.
		 * @param initialValue
		 */
		public LastValueList(Object initialValue)
		{
			// The single entry stands for every index through get. The DEFAULT_ lists are shared
			// static instances assigned by reference to every TableAttributes.
			add(initialValue);
		}
		
		/** {@inheritDoc} */
		public Object get(int index)
		{
			// An index past the end returns the last element, so [a,b].get(5) gives b. Only get is
			// overridden, so size and iteration see just the stored entries.
			if (index >= size())
			{
				// On an empty list this becomes -1, and ArrayList.get throws
				// IndexOutOfBoundsException.
				index = size()-1;
			}
			return super.get(index);
		}
	}
}
