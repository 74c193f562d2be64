/*
 * Abstract base for box nodes laid out in aligned columns; implementations such as RowGroup
 * compute height and ascent in setContext or measure before arrange places children using the
 * given column widths.
 */
package math.layout;

import java.util.List;

/**
 * A base class for layout containers expected to have reasonably consistent layout properties. 
 *
 */
public abstract class LayoutContainer extends BoxNode
{	
	public LayoutContainer(Attributes attributes)
	{
		super(attributes);
	}

	public abstract void setContext(AtomOptions.ColumnAlign dictionary);
	public abstract void setScript(CarriesBox scriptBoxBelow);
	/**
	 * Height minus ascent is the extent below the axis, which RowGroup uses to shift a row across
	 * columns.
	 */
	public abstract int getHeight();
	public abstract int getAscent();
	public abstract List getColumnWidths();
	public abstract void arrange(List columnWidths, float columnGap, AtomOptions.HorizontalAlign alignment);
	public abstract void positionRows(int y);
	public abstract void measure(AtomOptions.ColumnAlign scriptOperatorDictionary, int minScript, int maxScript);;
}
