package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Horizontally aligns and then strikes through element.
 *
 */
public class StrikeBox extends BoxNode
{
	protected static boolean drawDebug;
	protected static Paint debugPaint;
	
	/**
	 * Instance of element.
	 */
	private BoxNode element;
	
	/**
	 * Width of element.
	 */
	private float width;
	
	/**
	 * Horizontal alignment of element within the box.
	 */
	protected AtomOptions.HorizontalAlign alignment;
	
	/**
	 * When set, the element itself is not drawn.
	 */
	protected boolean skipContent;
	
	/**
	 * Attributes object which defines this object.
	 */
	protected Attributes attributes;
	
	/**
	 * Set of different possible strikes.
	 */
	private EnumSet strikes;
	
	/**
	 * Constructs an instance.
	 * @param attributes  Attributes object which defines this object.
	 */
	public StrikeBox(Attributes attributes)
	{
		super(attributes);
		this.attributes = attributes;
	}
	
	/** {@inheritDoc} */
	public boolean isEmpty()
	{
		// A missing element and an empty element both make the box empty.
		return element == null || element.isEmpty(); 
	}

	/** {@inheritDoc} */
	public void applyStyle(CarryBox scriptBoxBelow, int scriptSpan)
	{
		// With a null scriptBoxBelow, strikes keeps its earlier value, which is null until set,
		// and a null set draws no strike.
		if (scriptBoxBelow != null)
		{
			strikes = scriptBoxBelow.attributes.strikes;
		}
	}
	
	/** {@inheritDoc} */
	public int getSpan2()
	{
		return 1;
	}
	
	/** {@inheritDoc} */
	public List getWidths() {
		// The single width matches the span of one that getSpan2 reports.
		return  Collections.singletonList(bounds.width());
	}
	
	/**
	 * Return element.
	 * @return element
	 */
	public BoxNode getElement()
	{
		return element;
	}
	
	/** {@inheritDoc} */
	public void layout(List columnWidths, float columnGap, AtomOptions.HorizontalAlign alignment)
	{
		// Only the first column width is used, so the list needs at least one Float entry.
		width = (Float)columnWidths.get(0);
		this.alignment = alignment;
		
		bounds = new RectF();

		if (element != null)
		{
			// Align horizontally within box
			float offsetX = 0;
			RectF elementBounds = element.getBounds();
			// The element's right edge serves as its width, which assumes its left edge sits at 0.
			float elementWidth = elementBounds.right;
			// alignment must not be null, because a switch on null throws NullPointerException.
			// Left alignment keeps offset 0. For example, width 30 and element width 10 give 10
			// for center and 20 for right.
			switch (alignment) {
			case center:
				offsetX += (width - elementWidth)/2;
				break;
			case right:
				offsetX += width - elementWidth;
				break;
			}
			element.offsetX = offsetX;
			element.offsetY = 0;
			element.parent = this;
			
			// The element bounds are copied and then shifted, so this box reports the element
			// where it is placed.
			bounds = new RectF(elementBounds);
			bounds.offset(element.offsetX, 0);
		}
	}
	
	/**
	 * Sets element.
	 * @param e element to set
	 */
	public void setElement(BoxNode e)
	{
		element = e;
	}
	
	/** {@inheritDoc} */
	@Override
	public void applyParams(TextParams textParams)
	{
		super.applyParams(textParams);
		
		if (element != null)
		{
			element.applyParams(textParams);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void layout(LayoutMetrics layoutMetrics, BoxNode parent)
	{
		super.layout(layoutMetrics, parent);
		paint = new Paint(layoutMetrics.getPaint());
		paint.setTextSize(state.maxSize);

		if (element != null)
		{
			// extraWidth of strike is not apparent, generate from font
			paint.setStrokeWidth(1f);
			extraWidth = layoutMetrics.getAxisOffset(paint);
			
			element.layout(layoutMetrics, this);
			
			bounds = new RectF(element.getBounds());
		}
		else
		{
			bounds = new RectF();
		}
		
		// Padding is applied with or without an element.
		padBounds(layoutMetrics, bounds, state.bold);
	}

	/** {@inheritDoc} */
	@Override
	public void collectNodes(List inkBoxes)
	{
		if (element != null)
		{
			element.collectNodes(inkBoxes);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		if (element == null)
		{
			// Without an element, neither the debug setup nor any strikes happen.
			return;
		}
		
		/* draw debug */
		
		if (drawDebug)
		{
			if (debugPaint == null)
			{
				debugPaint = new Paint();
				debugPaint.setStyle(Paint.Style.STROKE);
				debugPaint.setStrokeWidth(1.0f);
				debugPaint.setColor(0xFF8080FF);
			}
		}

		/* render children */
		
		// Move to element
		canvas.translate(element.offsetX, element.offsetY);
		
		// skipContent hides only the element. The strike lines are still drawn over its area.
		if (!skipContent)
		{
			element.draw(canvas);
		}

		// Strike through element
		if (strikes != null)
		{
			// Strikes use the background colour of the attributes, and they are drawn in this
			// box's space, since the bounds already include the element offset.
			canvas.translate(-element.offsetX, -element.offsetY);
			paint.setColor(attributes.background.getArgb());
			for (Iterator strikeIter = strikes.iterator(); strikeIter.hasNext();)
			{
				StyleAttributes.Strike strike = (StyleAttributes.Strike)strikeIter.next();
				switch (strike)
				{
				case HorizontalStrike:
					canvas.drawLine(
							bounds.left, bounds.centerY(),
							bounds.right, bounds.centerY(),
							paint);
					break;

				case UpDiagonalStrike:
					canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, paint);
					break;
					
				case DownDiagonalStrike:
					canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
					break;
					
				case VerticalStrike:
					canvas.drawLine(
							bounds.centerX(), bounds.top,
							bounds.centerX(), bounds.bottom,
							paint);
					break;
				}
			}
			canvas.translate(element.offsetX, element.offsetY);
		}
		
		// Move back from element
		canvas.translate(-element.offsetX, -element.offsetY);
	}

	/** {@inheritDoc} */
	public Attributes getSource()
	{
		return attributes;
	}

	/** {@inheritDoc} */
	public String toString()
	{
		return "MSData [element=" + element + "]";
	}
}
