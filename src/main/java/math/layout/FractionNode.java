package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import style.BorderWidth;
import xa.Length;
import xa.Length.LengthUnit;

/**
 * A Fraction node displays two expressions, each on it's own line, separated by a horizontal rule.
 * 
*/
public class FractionNode extends BoxNode
{
	/** A bit of color for the border, in debug mode. */
	protected static Paint debugPaint;

	/** Indicates if debug mode is in use. */
	protected static boolean debugBorders = false;

	/** The numerator and denominator boxes. */
	private BoxNode numerator, denominator;

    /** The thickness of the rule line. */
	private float lineWidth;
	
	/** The horizontal inset of the line at each end. */
	private float lineInset;
	
	/** The options representing this fraction. */
	private FractionOptions source;

	/**
	 * Create a fraction element.
	 * 
	 * @param source
	 *            The fraction options.
	 */
	public FractionNode(FractionOptions source)
	{
		super(source);
		this.source = source;
	}

	@Override
	public FractionOptions getSource()
	{
		return source;
	}

	/**
	 * Get the denominator.
	 * 
	 * @return The denominator.
	 */
	public BoxNode getDenominator()
	{
		return denominator;
	}

	/**
	 * Get the numerator.
	 * 
	 * @return The numerator.
	 */
	public BoxNode getNumerator()
	{
		return numerator;
	}

	/**
	 * Set the denominator box. This appears on the bottom.
	 * 
	 * @param denominator
	 *            The denominator to set.
	 */
	public void setDenominator(BoxNode denominator)
    {
        this.denominator = denominator;
    }

	/**
	 * Set the numerator. This appears on the top.
	 * 
	 * @param numerator
	 *            The numerator to set.
	 */
	public void setNumerator(BoxNode numerator)
    {
        this.numerator = numerator;
    }

	/**
	 * Propagate parameters from top to bottom. All text boxes and operators get final values. Others get provisional values. Since this is a top-down operation, we need to process
     * each node, using their parameters, and then process the children with possibly modified parameters.
	 */
	@Override
	public void applyParams(TextParams parms)
	{
		super.applyParams(parms);

		if (parms.visible)
		{
			// The script level of the options is used as is.
			parms = parms.withStyle(false, source.scriptLevel);
        }
		else
		{
			// Invisible fractions lay out both parts one script level deeper than the options
			// give.
			parms = parms.withStyle(false, source.scriptLevel + 1);
        }
		// Numerator and denominator always receive the same parameters.
		numerator.applyParams(parms);
		denominator.applyParams(parms);
	}

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent)
	{
		super.layout(metrics, parent);
		// Local values. The paint is made first, since a length in em or ex is read off its size.
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.maxSize);
		// Stroke is defined by a specified width. That can be default, or a multiple of a font thickness, or a
		// pixel size.
		BorderWidth lineStyle = source.lineStyle;
		if (lineStyle.weight != null)
		{
			// Named weights map to fixed dp sizes.
			switch (lineStyle.weight)
	{
			case Medium:
				lineWidth = 1.75f;
				break;
			
			case Thick:
				// Thick and Thin are Medium times and divided by 1.5: 1.75 × 1.5 = 2.625 and 1.75
				// / 1.5 ≈ 1.1667 dp.
				lineWidth = 2.625f;
				break;
			
			case Thin:	
				lineWidth = 1.1666666f;
				break;
			
			default:
				lineWidth = 1.75f;
				break;
			}
			lineWidth = metrics.dpToPixels(lineWidth);
		}
		else
		{
			Length length = lineStyle.length;
			if (length.getUnit() == LengthUnit.percent)
			{
				// The percentage is with respect to Medium, which I set above.
				lineWidth = metrics.dpToPixels(1.75f * length.getValue() / 100.0f);
			}
			else
			{
				// Otherwise the result is a length or size.
				lineWidth = metrics.toPixels(length, paint);
			}
		}

		paint.setStrokeWidth(lineWidth);
		// The line sits on the axis, raised slightly.
		extraWidth = metrics.getAxisOffset(paint) - 0.75f;

        // Gather the size of the components.
		numerator.layout(metrics, this);
		RectF nBounds = numerator.getBounds();

		denominator.layout(metrics, this);
		RectF dBounds = denominator.getBounds();

        // If the lineWidth is zero, there is neither affect on the bounding box nor on the drawing.
		bounds = new RectF();
		// The numerator sits above the axis and the denominator below it. Example: heights 10 and
		// 8 with a line width of 2 give a box 20 high.
		bounds.top = -nBounds.height();
		bounds.bottom = dBounds.height();
		bounds.right = Math.max(nBounds.width(), dBounds.width());
		// Left is 0 and right is the wider child's width, so centerX is half of that width.
		bounds.offset(0, extraWidth);
		// We grab half the lineWidth on each side.
		bounds.inset(0, -lineWidth / 2.0f);

		// Shift the horizontal coordinates to align the numerator.
		float dx = 0;
		switch (source.numeratorAlign)
        {
			case Center:
				dx = bounds.centerX() - nBounds.centerX();
                break;
			case Left:
				dx = bounds.left - nBounds.left;
                break;
			case Right:
				dx = bounds.right - nBounds.right;
		}
		numerator.offsetX = dx;
		// The numerator's bottom lands on the top edge of the rule: the axis minus half the line
		// width.
		numerator.offsetY = -nBounds.bottom + extraWidth - lineWidth / 2.0f;

        // And the denominator.
		dx = 0;
		switch (source.denominatorAlign)
        {
			case Center:
				dx = bounds.centerX() - dBounds.centerX();
                break;
			case Left:
				dx = bounds.left - dBounds.left;
        break;
			case Right:
				dx = bounds.right - dBounds.right;
        break;
		}
		denominator.offsetX = dx;
		// The denominator's top lands on the bottom edge of the rule.
		denominator.offsetY = -dBounds.top + extraWidth + lineWidth / 2.0f;
		// Add padding on both sides when the span asks for it.
		if(span != null && span.padded)
		{
			// lineInset stays 0 unless padded. With zero inset the rule spans the full width, and
			// only points outside the box hit the two insertion points. Example: the 3 dp inset
			// moves both children 3 dp right and widens the box by 6 dp.
			lineInset = metrics.dpToPixels(3);
			numerator.offsetX += lineInset;
			denominator.offsetX += lineInset;
			bounds.right += lineInset * 2;
		}
	}

	@Override
	public void collectNodes(List nodes)
	{
		// Include this rule line as a node.
		nodes.add(this);
		
		// Include all the child elements and a separator between them.
		numerator.collectNodes(nodes);
		// The list holds this node, the numerator's nodes, a null marker, the denominator's nodes,
		// then this node again.
		nodes.add(null);
		denominator.collectNodes(nodes);
		
		// Close with this node again.
		nodes.add(this);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (debugBorders)
		{
			// Created once and shared by every fraction node, since the field is static.
			if (debugPaint == null)
			{
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setStrokeWidth(0);
				debugPaint.setColor(0xff808000);
			}
			canvas.drawRect(bounds, debugPaint);
		}
		if (lineWidth > 0)
		{
			float right = bounds.right - lineInset;
			float y = extraWidth;
			paint.setColor(source.background.getArgb());
			canvas.drawLine(bounds.left + lineInset, y, right, y, paint);
		}
		canvas.translate(numerator.offsetX, numerator.offsetY);
		numerator.draw(canvas);
		canvas.translate(-numerator.offsetX, -numerator.offsetY);

		canvas.translate(denominator.offsetX, denominator.offsetY);
		denominator.draw(canvas);
		canvas.translate(-denominator.offsetX, -denominator.offsetY);
	}

    @Override
    public float getOffsetAt(int position)
    {
        if (span != null)
        {
            // Only the low 12 bits carry the index. Positions strictly inside the span fall
            // through to Float.MIN_VALUE.
            position = position & 0xfff;
            if (position <= span.start)
            {
                return bounds.left;
            }
            else if(position >= span.end)
            {
                return bounds.right;
            }
        }
        return Float.MIN_VALUE;
    }

	@Override
	public int getPositionAt(float left)
    {
        if (span != null)
		{
			// There are two insertion points in the span, at the left and right edges of the vinculum.
			if (left < lineInset)
			{
				// The left point keeps start in the low 12 bits and end in bits 12 and up; the
				// right point swaps them. Example: span 2..9 on the left gives 0x5000000 | 2 | 9
				// << 12.
				return (span.start | 0x5000000) | span.end << 12;
			}
			if (left > bounds.right - lineInset)
			{
				return (span.end | 0xa000000) | span.start << 12;
			}
		}

        return -1;
    }

    @Override
	public int getIndexAt(float x)
    {
		return getPositionAt(x);
    }

	@Override
	public String toString()
	{
        return "MFrac [numerator=" + numerator + ", denominator=" + denominator + "]";
    }

	@Override
	public int getEndIndexAt(float x)
	{
		return getPositionAt(x);
	}
}
