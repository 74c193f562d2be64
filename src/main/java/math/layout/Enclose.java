package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.List;

import xa.Length;

/**
 * Draw lines around/aside an element.
 *
 */
public class Enclose extends BoxNode
{	
	/**
	 * Stroke width used for drawn lines.
	 */
	public static final Length DEFAULT_STROKE = new Length(1.5f, Length.LengthUnit.dp);

	/**
	 * Attributes object which defines this object.
	 */
	protected EncloseAttributes  attributes;
	
	/**
	 * Contained element.
	 */
	protected BoxNode element;
	
	/**
	 * Stroke width of drawn lines.
	 */
	protected float strokeWidth;
	
	/**
	 * Constructs an instance.
	 * @param attributes  Attributes object which defines this object
	 */
	public Enclose(EncloseAttributes attributes)
	{
		super(attributes);
		this.attributes = attributes;
	}
	
	/** {@inheritDoc} */
	public boolean isEmpty()
	{
		// The element must be set before use. isEmpty, applyParams, layout,
		// collectNodes and draw all dereference it without a null check.
		return element.isEmpty();
	}
	
	/** {@inheritDoc} */
	public EncloseAttributes getSource()
	{
		return attributes;
	}

	/**
	 * Get enclosed element.
	 * @return  Enclosed element
	 */
	public BoxNode getElement()
	{
		return element;
	}

	/**
	 * Sets enclosed element.
	 * @param element  Enclosed element
	 */
	public void setElement(BoxNode element)
	{
		this.element = element;
	}
	
	/** {@inheritDoc} */
	@Override
	public void applyParams(TextParams textParams)
	{
		super.applyParams(textParams);
		
		element.applyParams(textParams);
	}

	/** {@inheritDoc} */
	@Override
	public void layout(LayoutMetrics layoutMetrics, BoxNode parent)
	{
		super.layout(layoutMetrics, parent);
		
		element.layout(layoutMetrics, this);
		// The element sits at the origin, so the copied bounds need no offset.
		element.offsetX = 0;
		element.offsetY = 0;

		paint = new Paint(layoutMetrics.getPaint());
		
		// Convert stroke width to pixels and keep for render phase
		strokeWidth = layoutMetrics.toPixels(DEFAULT_STROKE, paint);
		
		paint.setStrokeWidth(strokeWidth);
		// STROKE style makes Box, Circle and RoundedBox draw outlines instead of filled shapes.
		paint.setStyle(Paint.Style.STROKE);

		bounds = new RectF(element.getBounds());
		
		padBounds(layoutMetrics, bounds, state.bold);
	}

	/** {@inheritDoc} */
	@Override
	public void collectNodes(List inkBoxes)
	{
		element.collectNodes(inkBoxes);
	}
	
	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		if (attributes.notations != null)
		{
			// Lines use the background colour from the attributes.
			paint.setColor(attributes.background.getArgb());
			
			// EnumSet iterates in enum declaration order, so later notations draw over earlier
			// ones. A null set draws no lines.
			for (Iterator i = attributes.notations.iterator(); i.hasNext();)
			{
				EncloseAttributes.EncloseNotation notation = (EncloseAttributes.EncloseNotation)i.next();
				switch (notation) {
				case Bottom:
					canvas.drawLine(
							bounds.left, bounds.bottom,
							bounds.right, bounds.bottom,
							paint);
					break;

				case Box:
					canvas.drawRect(bounds, paint);
					break;

				case Circle:
					// A sweep from 0 to 360 draws a full oval inscribed in bounds, so wide bounds
					// give an ellipse.
					canvas.drawArc(bounds, 0, 360, false, paint);
					break;
					
				case DownDiagonalStrike:
					canvas.drawLine(
							bounds.left, bounds.top,
							bounds.right, bounds.bottom,
							paint);
					break;

				case HorizontalStrike:
					canvas.drawLine(
							bounds.left, bounds.centerY(),
							bounds.right, bounds.centerY(),
							paint);
					break;

				case Left:
					canvas.drawLine(
							bounds.left, bounds.top,
							bounds.left, bounds.bottom,
							paint);
					break;

				case Right:
					canvas.drawLine(
							bounds.right, bounds.top,
							bounds.right, bounds.bottom,
							paint);
					break;

				case RoundedBox:
					// The corner radii are one sixth of the width and the height. For example, 60
					// by 30 bounds give radii 10 and 5.
					canvas.drawRoundRect(bounds, bounds.width()/6, bounds.height()/6, paint);
					break;

				case Top:
					canvas.drawLine(
							bounds.left, bounds.top,
							bounds.right, bounds.top,
							paint);
					break;

				case UpDiagonalStrike:
					canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, paint);
					break;
					
				case VerticalStrike:
					canvas.drawLine(
							bounds.centerX(), bounds.top,
							bounds.centerX(), bounds.bottom,
							paint);
					break;
				}
			}
		}
		
		// The element is drawn after the notations, so it paints over any lines that cross it.
		canvas.translate(element.offsetX, element.offsetY);
		element.draw(canvas);
		canvas.translate(-element.offsetX, -element.offsetY);
	}

	/** {@inheritDoc} */
	public String toString()
	{
		return "MEnclose [enclosed=" + element + "]";
	}
}
