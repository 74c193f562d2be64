package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * A box containing an error message, enclosed in a box.
 * 
 */
public class ErrorBox extends BoxNode
{
	/** The MathML options. */
	protected Attributes source;

	/** The error text box, enclosed. */
	protected BoxNode enclosed;

	/**
	 * Create an error box. The background color defaults to black if none is set.
	 * 
	 * @param source
	 *    The error options.
	 */
	public ErrorBox(Attributes source)
	{
		super(source);
		this.source = source;
		// The default is written into the source object itself, so every later reader of these
		// attributes sees black rather than null.
		if (source.background == null)
		{
			source.background = TextParams.blackColor;
		}
	}

	@Override
	public boolean isEmpty()
	{
		// setEnclosed must run before this, applyParams, layout, collectNodes or draw, because
		// enclosed has no default.
		return enclosed.isEmpty();
	}

	/**
	 * Set the enclosed box.
	 */
	protected void setEnclosed(BoxNode enclosed)
	{
		this.enclosed = enclosed;
	}

	/**
	 * Propagate parameters from top to bottom. All text boxes and operators get final values. Others get provisional values. Since this is a top-down operation, we need to process
	 * each node, using the parameters, and then process the children with possibly modified parameters.
	 */
	@Override
	public void applyParams(TextParams parms)
	{
		super.applyParams(parms);

		enclosed.applyParams(parms.withAttrs(source));
	}

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent)
	{
		super.layout(metrics, parent);
		paint = new Paint(metrics.getPaint());

		enclosed.layout(metrics, this);
		// The enclosed box sits at the origin, so the bounds copied below are already in this
		// box's coordinates.
		enclosed.offsetX = 0.0f;
		enclosed.offsetY = 0.0f;
		bounds = new RectF(enclosed.getBounds());
		padBounds(metrics, bounds, state.bold);
	}

	@Override
	public void collectNodes(List nodes)
	{
		enclosed.collectNodes(nodes);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		// Translating back afterwards leaves the canvas as it was for whatever draws next.
		canvas.translate(enclosed.offsetX, enclosed.offsetY);
		enclosed.draw(canvas);
		canvas.translate(-enclosed.offsetX, -enclosed.offsetY);
	}

	@Override
	public Attributes getSource()
	{
		return source;
	}

	@Override
	public String toString()
	{
		return "MError " + "[enclosed=" + enclosed + "]";
	}

}
