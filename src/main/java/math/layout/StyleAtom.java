/*
 * Wraps one enclosed box under a TextParams: params and layout go straight to the child, and this
 * atom's bounds are the child's bounds plus padding. The child's offset is reset to zero in
 * layout, so draw draws it at this atom's origin, and node collection and emptiness both come from
 * the child.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class StyleAtom extends BoxNode {

	protected TextParams context;

	protected BoxNode enclosed;

	public StyleAtom(TextParams context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean isEmpty() {
		return enclosed.isEmpty();
	}

	@Override
	public TextParams getSource() {
		return context;
	}

	public BoxNode getEnclosed() {
		return enclosed;
	}

	public void setEnclosed(BoxNode enclosed) {
		this.enclosed = enclosed;
	}

	@Override
	public void applyParams(TextParams parent) {
		super.applyParams(parent);
		enclosed.applyParams(parent);
	}

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent) {
		super.layout(metrics, parent);
		paint = new Paint(metrics.getPaint());
		enclosed.layout(metrics, this);
		enclosed.offsetX = 0;
		enclosed.offsetY = 0;
		bounds = new RectF(enclosed.getBounds());

		padBounds(metrics, bounds, state.bold);
	}

	@Override
	public void collectNodes(List list) {
		enclosed.collectNodes(list);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.translate(enclosed.offsetX, enclosed.offsetY);
		enclosed.draw(canvas);
		canvas.translate(-enclosed.offsetX, -enclosed.offsetY);
	}

	@Override
	public String toString() {
		return "MStyle [enclosed=" + enclosed + "]";
	}

}
