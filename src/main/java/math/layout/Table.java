package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xa.Length;

/**
 * Table rendering to canvas.
 *
 */
public class Table extends BoxNode
{
	protected static boolean drawDebug;
	protected static Paint debugPaint;
	
	/**
	 * Rows of this table.
	 */
	protected List rows;
	
	/**
	 * Horizontal gap between cells.
	 */
	private float gapX;
	
	/**
	 * Vertical gap between cells.
	 */
	private float gapY;
	
	/**
	 * Table attributes for this row/column.
	 */
	protected TableAttributes attributes;

	/**
	 * Constructs an instance.
	 * @param attributes  Attributes object which defines this object
	 */
	public Table(TableAttributes attributes)
	{
		super(attributes);
		this.attributes = attributes;
	}

	/** {@inheritDoc} */
	public boolean isEmpty()
	{
		// rows must be set. An empty row list counts as empty.
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			RowBox row = (RowBox)iter.next();
			
			if (!row.isEmpty())
			{
				return false;
			}
				
		}
		
		return true;
	}

	/**
	 * Propagate/harmonize attribute values for Row/Cell children.
	 *   
	 */
	protected void propagateAttributes()
	{
		// Only null row values are filled from the table, and explicit row settings are kept. This
		// runs on every setRows.
		for (int row = 0; row < rows.size(); row++)
		{
			RowBox rowAtt = (RowBox)rows.get(row);
			CellAttributes2 rowAttributes = rowAtt.attributes;
			if (rowAttributes.horizontalAligns == null)
			{
				// The row receives the table's list object itself, not a copy.
				rowAttributes.horizontalAligns = attributes.columnAligns;
			}
			
			if (rowAttributes.verticalAlign == null)
			{
				// rowAligns is indexed by row number. The default LastValueList repeats its last
				// entry, but a plain list shorter than rows throws.
				rowAttributes.verticalAlign = (TableAttributes.VerticalAlign)attributes.rowAligns.get(row);
			}
			
			// This runs only after both alignment fields are filled.
			rowAtt.applyAlignments();
		}
	}

	/** {@inheritDoc} */
	public TableAttributes getSource()
	{
		return attributes;
	}

	/**
	 * Get rows.
	 * @return  rows
	 */
	public List<RowBox> getRows()
	{
		return rows;
	}

	/**
	 * Rows of this table.
	 * @param rows  rows to set
	 */
	public void setRows(List rows)
	{
		this.rows = rows;
		
		propagateAttributes();
	}
	
	/** {@inheritDoc} */
	@Override
	public void applyParams(TextParams textParams)
	{
		super.applyParams(textParams);
		
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			RowBox row = (RowBox)iter.next();
			row.applyParams(textParams);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void layout(LayoutMetrics layoutMetrics, BoxNode parent)
	{
		super.layout(layoutMetrics, parent);
		
		paint = new Paint(layoutMetrics.getPaint());
		paint.setTextSize(state.maxSize);
		
		// extraWidth is not apparent without drawing, generate from font
		extraWidth = layoutMetrics.getAxisOffset(paint);

		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			RowBox row = (RowBox)iter.next();
			// Rows must be laid out first, because the cell bounds read below come from this pass.
			row.layout(layoutMetrics, this);
		}
		
		float cumulativeCellWidth = 0;
		float horizontalSpacing = 0;

		/* determine maximum width per cell across all rows */
		
		// Table spacing between columns
		horizontalSpacing = layoutMetrics.toPixels(
				(Length)attributes.columnSpacings.get(0), paint);

		// Collect maximum cell widths
		List columnWidths = new ArrayList();
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			RowBox row = (RowBox)iter.next();
			List cells = row.getCells();
			for (int i = 0; i < cells.size(); i++)
			{
				DataBox cell = (DataBox)cells.get(i);
				RectF cellBounds = cell.getBounds();
				
				// Rows may differ in cell count, so the list grows to the longest row. For
				// example, cell rights [10,20] and [15] give [15,20].
				if (columnWidths.size() <= i)
				{
					// New column
					columnWidths.add(cellBounds.right);
				}
				else
				{
					columnWidths.set(i, Math.max((Float)columnWidths.get(i), cellBounds.right));
				}
			}
		}

		// Sum column widths
		for (Iterator wIter = columnWidths.iterator(); wIter.hasNext();)
		{
			cumulativeCellWidth += (Float)wIter.next();
		}
		
		// Add spaces to width
		cumulativeCellWidth += horizontalSpacing * (columnWidths.size()-1);

		// Determine row and column spacing
		gapX = layoutMetrics.toPixels(attributes.rowGap, paint); 
		gapY = layoutMetrics.toPixels(attributes.columnGap, paint); 
		
		// Stack rows, with spaces in between
		bounds = new RectF();
		float height = 0;
		for (int row = 0; row < rows.size(); row++)
		{
			// rowSpacings is read per row index. With a LastValueList, rows past its end reuse
			// the last entry.
			float rowSpacing = layoutMetrics.toPixels(
					(Length)attributes.rowSpacings.get(row), paint); 

			RowBox rowBox = (RowBox)rows.get(row);
			rowBox.layoutCells(columnWidths, horizontalSpacing);
			
			// Set default height and width of row
			RectF rowBounds = rowBox.getBounds();
			// Every row is stretched to the full table width.
			rowBounds.right = cumulativeCellWidth;
			
			// Offset row
			rowBox.offsetX = 0;
			// The row's top is placed at the running height.
			rowBox.offsetY = height - rowBounds.top;
			
			RectF unionBounds = new RectF(rowBounds);
			unionBounds.offset(0, (bounds.bottom - unionBounds.top));
			bounds.union(unionBounds);
			
			
			// Spacing is added only between rows, never after the last one.
			if (row < rows.size()-1)
			{
				// Include row spacing on bottom	
				bounds.bottom += rowSpacing;
			}
			
			// New height
			height = bounds.bottom;
		}
		
		// Adjust to account for cell spacing padding
		bounds.left -= gapX;
		// The gaps pad all four sides of the table.
		bounds.right += gapX;
		bounds.top -= gapY;
		bounds.bottom += gapY;
		
		// Adjust with baseline alignment
		if (attributes.rowAlign.alignment != null)
		{
			float yAdj = 0;
			switch(attributes.rowAlign.alignment)
			{
			case axis:
				yAdj = -bounds.centerY() + extraWidth;
				break;

			case bottom:
				yAdj = -bounds.bottom;
				break;
				
			case top:
				yAdj = -bounds.top;
				break;

			// Baseline is treated like center. For example, bounds 0..40 give yAdj -20 for center,
			// -40 for bottom and 0 for top.
			case baseline:
			case center:
				yAdj = -bounds.centerY();
			}
			
			for (int row = 0; row < rows.size(); row++)
			{
				((RowBox)rows.get(row)).offsetY += yAdj;
			}
			bounds.offset(0, yAdj);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void collectNodes(List inkBoxes)
	{
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			RowBox row = (RowBox)iter.next();
			row.collectNodes(inkBoxes);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		RectF gapBounds = getBounds();
		
		if (drawDebug)
		{
			/* draw table outline */

			if (debugPaint == null)
			{
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				// A stroke width of 0 draws hairlines one pixel wide regardless of canvas scale.
				debugPaint.setStrokeWidth(0.0f);
				debugPaint.setColor(0xFFFF8080);
			}

			canvas.drawRect(gapBounds, debugPaint);
		}
		
		/* render rows */
		
		for (Iterator iter = rows.iterator(); iter.hasNext();)
		{
			RowBox row = (RowBox)iter.next();
			
			// Move to row origin
			canvas.translate(row.offsetX, row.offsetY);
			
			// Render row and element within it
			row.draw(canvas);
			
			// Return to original location
			canvas.translate(-row.offsetX, -row.offsetY);
		}
		
		if (drawDebug)
		{
			// This marks the table origin across its full height.
			canvas.drawLine(0, gapBounds.bottom, 0, gapBounds.top, debugPaint);
		}
	}

	/** {@inheritDoc} */
	public String toString()
	{
		return "MTable [rows=" + rows + "]";
	}
}
