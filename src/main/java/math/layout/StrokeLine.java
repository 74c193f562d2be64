package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import style.BorderWidth.LineWeight;
import xa.Length;
import xa.Length.LengthUnit;

/**
 * A horizontal line in a table. It supports decimal alignment by pretending to span a number of digit columns.
 * 
 */
public class StrokeLine extends LayoutContainer
{
	/**
	 * The default border width.
	 */
	public static final Length DEFAULT_WIDTH = new Length(1.5f, Length.LengthUnit.dp);

	/**
	 * The stroke options.
	 */
	protected StrokeOptions source;

	/**
	 * Create a new strokeline box.
	 * 
	 * @param source
	 */
	public StrokeLine(StrokeOptions source)
	{
		super(source);
		this.source = source;
	}

	/**
	 * The line thickness, calculated during layout.
	 */
	protected float thickness;

	/** The row offset of the line. */
	protected int offset;

	/** The number of decimal columns. */
	protected int digits;

	/** The adjustment required to align the line in decimal format columns. */
	protected int alignOffset;

	@Override
	public void setContext(AtomOptions.ColumnAlign columnalign)
	{
		// This reads offset, so positionRows must run first to fold in source.offset.
		digits = source.decimalDigits;
		if (digits == 0)
		{
			alignOffset = 0;
		}
		else
			switch (columnalign)
			{
			case center:
				// Example: 5 digits at offset 2 gives -2 + (5 + 1) / 2 = 1.
				alignOffset = -offset + (digits + 1) / 2;
				break;
			case decimalpoint:
				alignOffset = -offset;
				break;
			case left:
				alignOffset = -offset + digits;
				break;
			case right:
				alignOffset = -offset;
				break;
			}
	}

	@Override
	public void setScript(CarriesBox script)
	{
	}

	@Override
	public int getHeight()
	{
		return digits;
	}

	@Override
	public int getAscent()
	{
		return alignOffset;
	}

	@Override
	public List getColumnWidths()
	{
		// One zero-width column per digit. Zero digits give an empty list.
		return Collections.nCopies(digits, 0.0f);
	}

	/**
	 * The stroke ignores justification except for line fill.
	 */
	@Override
	public void arrange(List widths, float linefill, AtomOptions.HorizontalAlign justification)
	{
		float width = 0;
		Iterator i = widths.iterator();
		while (i.hasNext())
		{
			width += ((Float) i.next()).floatValue();
		}
		// Add the line fill between the columns.
		width += linefill * (digits - 1);
		// Example: widths 10 and 12, linefill 2 and 2 digits give 22 + 2 = 24, so the right edge
		// moves by 23.
		bounds.right += width - 1.0f;
		return;
	}

	@Override
	public void positionRows(int offset)
	{
		this.offset = source.offset + offset;
	}

	/**
	 * Take the measured width, or realign to a decimal point column.
	 */
	@Override
	public void measure(AtomOptions.ColumnAlign columnalign, int offset, int width)
	{
		if (source.decimalDigits == 0)
		{
			// Without decimal digits, the line takes the width handed in.
			this.digits = width;
			this.alignOffset = width;
		} else
			switch (columnalign)
			{
			case decimalpoint:
				alignOffset = -this.offset + width;
				break;
		}
	}

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent)
	{
		// Local values.
		super.layout(metrics, parent);

		// Create a local paint.
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.maxSize);
		extraWidth = metrics.getAxisOffset(paint);
		// Get the line width from the options. We use DEFAULT_WIDTH as if it were specified as a length and multiply by the percent if a percent is supplied.
		LineWeight weight = source.lineStyle.weight;
		Length length = source.lineStyle.length;
		if (weight != null)
		{
			// Named weights scale the default width.
			thickness = metrics.toPixels(DEFAULT_WIDTH, paint);
			// Other weights keep the default width unscaled. Thick gives 2.25 dp and Thin 1 dp.
			switch (weight)
			{
			case Thick:
				thickness *= 1.5f;
				break;
			case Thin:
				thickness /= 1.5f;
				break;
			}
		} else if (length.getUnit() == LengthUnit.percent)
		{
			// A percentage scales the default width.
			float percent = length.getValue();
			// Example: 200 percent gives 3 dp, twice the default.
			thickness = (metrics.toPixels(DEFAULT_WIDTH, paint) * percent) / 100.0f;
		} else
		{
			// Otherwise the length is used directly.
			thickness = metrics.toPixels(length, paint);
		}
		paint.setStrokeWidth(thickness);
		paint.setStyle(Paint.Style.STROKE);

		bounds = new RectF();
		// Bounds start empty, so before padding the height is exactly the thickness.
		bounds.bottom += thickness;
		// The left and right spacing extend the line.
		bounds.left = -metrics.toPixels(source.leftSpacing, paint);
		bounds.right = 1 + metrics.toPixels(source.rightSpacing, paint);
		padBounds(metrics, bounds, state.bold);
	}

	/** 
	 * A stroke line contributes no nodes.
	 */
	@Override
	public void collectNodes(List nodes)
	{
	}


	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// A zero or negative thickness draws nothing, but the bounds are still laid out.
		if (thickness > 0)
		{
			// Draw the line through the vertical center in the background color.
			float y = bounds.centerY();
			paint.setColor(source.background.getArgb());
			canvas.drawLine(bounds.left, y, bounds.right, y, paint);
		}
	}

	@Override
	public StrokeOptions getSource()
	{
		return source;
	}

	@Override
	public String toString()
	{
		return "MSLine []";
	}
}
