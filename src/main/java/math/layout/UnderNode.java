package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * A Node with an underscript.
 * 
 */
public class UnderNode extends BoxNode
{
	/** The source expression. */
	private AlignedElement source;

	/** The base box. */
	private BoxNode base;

	/** The underscript box. */
	private BoxNode under;

	/**
	 * Create a base/underscript element.
	 * 
	 * @param source
	 *            The element options.
	 */
	public UnderNode(AlignedElement source)
	{
		super(source);
		this.source = source;
	}

	@Override
	public AlignedElement getSource()
	{
		return source;
	}

	/**
	 * Get the base.
	 * 
	 * @return The base.
	 */
	public BoxNode getBase()
	{
		return base;
	}

	/**
	 * Get the under.
	 * 
	 * @return The under.
	 */
	public BoxNode getUnder()
	{
		return under;
	}

	/**
	 * Set the base.
	 * 
	 * @param base
	 *            The base to set.
	 */
	public void setBase(BoxNode base)
	{
		this.base = base;
	}

	/**
	 * Set the under.
	 * 
	 * @param under
	 *            The under to set.
	 */
	public void setUnder(BoxNode under)
	{
		this.under = under;
    }
    
    @Override
    public void applyParams(TextParams parms)
    {
		super.applyParams(parms);
        // The base is handled before parms is replaced, so the bold flag and the deeper level
        // reach only the underscript.
        base.applyParams(parms);
        
        // The underscript is one script level deeper unless the element is stretchy.
		parms = parms.withStyle(false, source.stretchy ? 0 : 1);
		// Set the bold flag on the underscript parameters.
		parms.bold = true;
		under.applyParams(parms);
    }

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent)
	{
		super.layout(metrics, parent);

		// Local values.
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.maxSize);
		extraWidth = metrics.getAxisOffset(paint);

		base.layout(metrics, this);
		RectF baseBounds = base.getBounds();

		under.layout(metrics, this);
		// A copy is taken because it is offset below, and that must not move the underscript's own
		// bounds.
		RectF underBounds = new RectF(under.getBounds());

		// The underscript's top touches the base's bottom. Example: base bottom 4 and under top -6
		// give offsetY 10.
		float offsetY = baseBounds.bottom - underBounds.top;
		float offsetX = 0;
		switch (source.alignment)
		{
		case Left:
			offsetX = baseBounds.left - underBounds.left;
			break;
		case Right:
			offsetX = baseBounds.right - underBounds.right;
			break;
		case Center:
			offsetX = baseBounds.centerX() - underBounds.centerX();
			break;
		}
		under.offsetX = offsetX;
		under.offsetY = offsetY;

		underBounds.offset(offsetX, offsetY);

		bounds = new RectF(baseBounds);
		// The union of base and shifted underscript is taken before padding.
		bounds.union(underBounds);
		padBounds(metrics, bounds, state.bold);
    }
    
    @Override
    public void collectNodes(List nodes)
    {
		// Without a span nothing is collected, not even the base's nodes.
		if (span != null)
		{
        // Include all the child elements, each followed by a separator.
        base.collectNodes(nodes);
		// Each child's nodes are followed by a null marker.
		nodes.add(null);
        under.collectNodes(nodes);
		nodes.add(null);
    }
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);

		canvas.translate(under.offsetX, under.offsetY);
		under.draw(canvas);
		canvas.translate(-under.offsetX, -under.offsetY);
	}

	@Override
	public String toString()
	{
        return "MUnder [base=" + base + ", underscript=" + under + "]";
    }
}
