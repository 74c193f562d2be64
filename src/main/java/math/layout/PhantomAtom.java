/*
 * Takes the size of its enclosed box but draws nothing and adds no nodes, so it only reserves
 * space in the layout. Params and layout are passed to the enclosed box, whose offsets are reset
 * to zero so its bounds serve as this atom's bounds.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class PhantomAtom extends BoxNode {

	protected Attributes context;

	protected BoxNode enclosed;

	public PhantomAtom(Attributes context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean isEmpty() {
		// enclosed must be set before this, applyParams or layout is called.
		return enclosed.isEmpty();
	}

	@Override
	public Attributes getSource() {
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
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Ничего не выводим
	}

	@Override
	public String toString() {
		return "MPhantom [enclosed=" + enclosed + "]";
	}

}
