package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xa.Length;

/**
 * Multiple rows of elements.
 *
 */
public class RowGroup extends LayoutContainer
{
	protected static boolean drawDebug;
	protected static Paint debugPaint;
	
	/**
	 * Collection of rows of data box elements.
	 */
	protected List rows;
	
	/** Area height, both above and below script axis */
	protected int height;
	
	/** Upper area above script axis */
	protected int ascent;
	
	/** Spacing between rows */
	protected float rowSpacing;
	
	/** Gap between columns */
	protected float columnGap;
	
	/** width of columns */
	protected List columnWidths;
	
	/** Horizontal alignment of items within columns */
	protected AtomOptions.HorizontalAlign alignment;

	/** Semantic enclosing attributes */
	protected SpaceNode attributes;

	/** Operator dictionary */
	protected AtomOptions.ColumnAlign context;

	/**
	 * The shift is the group descent minus the row descent, in column units. For example, group
	 * height 5 and ascent 2 with row height 3 and ascent 1 give 3 - 2 = 1. It is valid only after
	 * setContext or measure.
	 */
	protected int getRowShift(LayoutContainer row) {
		return height - ascent - (row.getHeight() - row.getAscent());
	}
	
	/**
	 * Constructs an instance of this class.
	 * @param attributes  Attributes object which defines this object
	 */
	public RowGroup(SpaceNode attributes)
	{
		super(attributes);
		this.attributes = attributes;
	}

	/** {@inheritDoc} */
	public boolean isEmpty()
	{
		// rows must be set. An empty list counts as empty.
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer dataBox = (LayoutContainer)iter.next();
			if (!dataBox.isEmpty())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the operator context.
	 * @param dictionary  The Operator Dictionary
	 */
	public void setContext(AtomOptions.ColumnAlign dictionary)
	{
		context = dictionary;
		
		// Ascent and descent are maxima taken separately. For example, rows with ascent 3 and
		// height 4 and with ascent 1 and height 4 give ascent 3, descent 3 and height 6.
		ascent = 0;
		int descent = 0;
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer container = 
				(LayoutContainer)iter.next();
			// Each row gets the dictionary before its ascent and height are read.
			container.setContext(dictionary);
			ascent = Math.max(ascent, container.getAscent());
			descent = Math.max(descent, container.getHeight()-container.getAscent());
		}
		height = ascent + descent;
	}
	
	/**
	 * Set script elements or nulls in all member rows.
	 * @param scriptBoxBelow  script element or null
	 */
	public void setScript(CarriesBox scriptBoxBelow)
	{
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer member = (LayoutContainer)iter.next();
			member.setScript(scriptBoxBelow);
			// Each later row gets the previous row as its script box below, or null if that row is
			// not a CarriesBox, so row order matters.
			scriptBoxBelow = ((member instanceof CarriesBox)? (CarriesBox)member : null);
		}
	}
	
	/** {@inheritDoc} */
	public int getHeight()
	{
		return height;
	}
	
	/** {@inheritDoc} */
	public int getAscent()
	{
		return ascent;
	}
	
	/** {@inheritDoc} */
	public List getColumnWidths()
	{
		return columnWidths;
	}

	/** {@inheritDoc} */
	public void arrange(List columnWidths, float columnGap, AtomOptions.HorizontalAlign alignment)
	{
		this.columnWidths = columnWidths;
		this.columnGap = columnGap;
		this.alignment = alignment;
		
		/* calculate offset positions of rows in this specified box */

		bounds = new RectF();
		
		// Each column is always rendered at natural width, so
		// the position information is sufficient to collectively
		// align the columns in the table
		float offsetY = 0;
		for (int i = 0; i < rows.size(); i++) {
			LayoutContainer row = (LayoutContainer)rows.get(i);
			int rowOffset = getRowShift(row);
			// The row receives a subList view of length getHeight starting at its shift. The width
			// list must reach shift plus height, or an IndexOutOfBoundsException is thrown.
			row.arrange(columnWidths.subList(rowOffset, rowOffset+row.getHeight()), 
					columnGap, alignment);
			RectF rowBounds = row.getBounds();
			// The offset is the shifted columns plus one gap each. For example, widths [10,20,30],
			// gap 2 and shift 2 give 4 + 10 + 20 = 34.
			float offsetX = rowOffset * columnGap;
			for (int j = 0; j < rowOffset; j++) {
				offsetX += (Float)columnWidths.get(j);
			}
			// Line elements with no spacing suppress x placement
			if (row instanceof StrokeLine && ((StrokeLine)row).source.decimalDigits == 0) {
				offsetX = 0;
			}
			row.offsetX = offsetX;
			// The row's top is placed at the running offsetY.
			row.offsetY = offsetY - rowBounds.top;
	
			// Point row to parent
			row.parent = this;

			// Advance vertical position and extend bounds
			offsetY += rowBounds.height() + rowSpacing;
			RectF unionBounds = new RectF(rowBounds);
			unionBounds.offset(row.offsetX, row.offsetY);
			bounds.union(unionBounds);
		}
		
		// Readjust any line elements that have zero spacing to max extents
		for (Iterator rowIt = rows.iterator(); rowIt.hasNext();) {
			LayoutContainer row = (LayoutContainer)rowIt.next();
			if (row instanceof StrokeLine) {
				StrokeLine strokeRow = (StrokeLine)row;
				if (strokeRow.source.decimalDigits == 0) {
					strokeRow.bounds.right = Math.max(
							strokeRow.bounds.right, bounds.right);
					strokeRow.bounds.left = Math.min(
							strokeRow.bounds.left, bounds.left);
				}
			}
		}
		
		// The top is pinned to 0 whatever the rows produced.
		bounds.top = 0;
	}

	/** {@inheritDoc} */
	public void positionRows(int offset)
	{
		// Rows start at attributes.offset plus offset and step by attributes.spacing. For example,
		// offset 5, attributes.offset 1 and spacing 2 give 6, 8 and 10.
		int topY = attributes.offset + offset;
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer container = (LayoutContainer) iter.next();
			
			container.positionRows(topY);
			
			topY += attributes.spacing;
		}
	}

	/**
	 * Measure rows.
	 * @param scriptOperatorDictionary  Script scale operator dictionary
	 * @param minScript  Minimum script extent
	 * @param maxScript  Maximum script extent
	 */
	public void measure(AtomOptions.ColumnAlign scriptOperatorDictionary, int minScript, int maxScript)
	{
		// This follows the same ascent and descent rule as setContext.
		ascent = 0;
		int descent = 0;
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer container = (LayoutContainer) iter.next();
			container.measure(scriptOperatorDictionary, minScript, maxScript);
			ascent = Math.max(ascent, container.getAscent());
			descent = Math.max(descent, container.getHeight()-container.getAscent());
		}
		height = ascent + descent;
	}
	
	/** {@inheritDoc} */
	public SpaceNode getSource()
	{
		return attributes;
	}
	
	/**
	 * Set rows.
	 * @param rows  rows to set
	 */
	public void setRows(List rows)
	{
		this.rows = rows;
	}

	/**
	 * Get rows.
	 * @return  rows
	 */
	public List<LayoutContainer> getRows()
	{
		return rows;
	}

	/** {@inheritDoc} */
	@Override
	public void applyParams(TextParams textParams)
	{
		super.applyParams(textParams);
		
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer member = (LayoutContainer)iter.next();
			member.applyParams(textParams);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void layout(LayoutMetrics layoutMetrics, BoxNode parent)
	{
		super.layout(layoutMetrics, parent);
		
		paint = new Paint(layoutMetrics.getPaint());

		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer member = (LayoutContainer)iter.next();
			member.layout(layoutMetrics, this);
		}
		
		bounds = new RectF();
		// The widths are rebuilt on every call. getRowShift below needs height and ascent from
		// setContext or measure.
		columnWidths = new ArrayList();
		// Row spacing is fixed at 2dp and read later by layout, so layout must run first.
		rowSpacing = layoutMetrics.toPixels(
				new Length(2, Length.LengthUnit.dp), paint);		
		
		// Compose together all row bounds
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer member = (LayoutContainer)iter.next();
			
			// Copy each row bounds, offsetting by current total
			RectF memberBounds = new RectF(member.getBounds());
			
			// Each row is stacked below the previous one. The first row's top moves to 0 because
			// the empty bounds start at bottom 0.
			memberBounds.offset(0, (bounds.bottom - memberBounds.top));
			
			bounds.union(memberBounds);
			
			// Determine padding of columns right of starting point
			int rowColumnAugment = getRowShift(member);
			
			// Determine maximum column widths
			List rowColumnWidths = member.getColumnWidths();
			for (int i = 0; i < rowColumnWidths.size(); i++)
			{
				int columnIndex = i + rowColumnAugment;
				
				// The list is padded with zeros up to columnIndex, and then the else branch
				// appends. For example, size 1 and index 3 add two zeros and then append at index
				// 3.
				while (columnIndex > columnWidths.size())
				{
					columnWidths.add(0f);
				}
					
				if (columnIndex < columnWidths.size())
				{
					columnWidths.set(columnIndex, 
							Math.max(
									(Float)columnWidths.get(columnIndex), 
									(Float)rowColumnWidths.get(i)));
				}
				else
				{
					columnWidths.add((Float)rowColumnWidths.get(i)); 
				}
			}
		}

		padBounds(layoutMetrics, bounds, state.bold);
	}

	/** {@inheritDoc} */
	@Override
	public void collectNodes(List inkBoxes)
	{
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			LayoutContainer member = (LayoutContainer)iter.next();
			member.collectNodes(inkBoxes);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		if (drawDebug)
		{
			if (debugPaint == null)
			{
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setStrokeWidth(1.0f);
				debugPaint.setColor(0xFF80FF80);
			}
		}

		/* render children */
		
		for (Iterator mIter = rows.iterator(); mIter.hasNext();)
		{
			LayoutContainer container = (LayoutContainer)mIter.next();
			
			// Move to container
			canvas.translate(container.offsetX, container.offsetY);
			
			container.draw(canvas);
			
			// Move back from container
			canvas.translate(-container.offsetX, -container.offsetY);
		}
	}
	
	/** {@inheritDoc} */
	public String toString()
	{
		return "MSGroup [children=" + rows + "]";
	}
}
