package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * A text node draws a simple string of characters.
 * 
 */
public class TextNode extends BoxNode
{
	/** The expression source. */
	protected StyledNode source;

	/** The text to draw. */
	protected String text;

	/** The text widths measured by the paint engine. */
	protected float[] widths;
    
    public TextNode(StyledNode source)
    {
        super(source);
        this.source = source;
    }

	@Override
	public StyledNode getSource()
	{
		return source;
	}

    /**
     * Set the text of this node.
     * 
     * @param text
     *            The text to set.
     */
	public void setText(String text)
    {
        this.text = text;
        this.widths = null;
    }
    
    @Override
    public void layout(LayoutMetrics metrics, BoxNode parent)
    {
		super.layout(metrics, parent);
		// Local values.
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.maxSize);
		metrics.applyFontVariant(source.style, paint);

        int length = text.length();
		// Widths are measured on the first layout after the text is set and reused after that.
		// They describe whatever text was set at that time.
		if (widths == null)
        {
			widths = new float[length];
			paint.getTextWidths(text, widths);
        }
        float width = 0;
        for (int i = 0; i < length; i++)
        {
            width += widths[i];
        }

        bounds = new RectF();
        bounds.top = paint.ascent();
        bounds.bottom = paint.descent();
        bounds.right = width;
		padBounds(metrics, bounds, state.bold);
    }

	@Override
	public void collectNodes(List nodes)
	{
		// Include the node only if it has a span.
		if (span != null)
		{
			nodes.add(this);
		}
	}

	@Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        paint.setColor(source.background.getArgb());
        canvas.drawText(text, 0.0f, 0.0f, paint);
    }

    @Override
    public float getOffsetAt(int position)
    {
        if (span != null)
		{
            int length = text.length();
			// Only the low 12 bits carry the index, and the result is capped at the text length.
			// Example: position 0x1000005 with span.start 3 gives 2.
			int pos = Math.min((position & 0xfff) - span.start, length);

        float width = 0.0f;
        for (int i = 0; i < pos; i++)
        {
            width += widths[i];
        }
        return width;
		}
		// Float.MIN_VALUE is the smallest positive float, not a negative value. Here it marks a
		// node without a span.
		return Float.MIN_VALUE;
    }

	@Override
	public int getPositionAt(float left)
    {
        if (span != null)
		{
			// There are length+1 insertion points in the node. They are encoded like operator insertion points, but
            // simpler.
            // Markings should always be inclusive, so select the insertion point closer to the center.
			int length = text.length();
            int i = 0;
            for (; i < length; i++)
            {
                float width = widths[i];
                // A point left of a character's midpoint belongs before it. Example: with widths
                // 10 and 12 and left 7, the first width is passed (7 ≥ 5), 3 < 6 remains, so i is
                // 1.
                if (left < width / 2)
                {
                    break;
                }
                left -= width;
            }
            int code = i;
			// The two end insertion points get bit 24 (start) or bit 25 (end) added. Interior
			// points are the plain index.
			if (i == 0)
			{
				code = 0x1000000;
			}
			else if (i == length)
			{
				code = i | 0x2000000;
			}
            return code + span.start;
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
		return "MText [text=" + text + "]";
    }

	@Override
	public int getEndIndexAt(float x)
	{
		return getPositionAt(x);
	}
}
