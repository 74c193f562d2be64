/*
 * Lays out a base with an overscript stacked directly on top of it, aligned left, centre or right
 * as the AlignAttrs says. applyParams passes the parent's params to the base and a derived copy to
 * the overscript, and layout then places the overscript and takes the union of both boxes. Both
 * children must be set before either call.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class OverAtom extends BoxNode {

	private AlignAttrs context;

	private BoxNode base;

	private BoxNode overscript;

	public OverAtom(AlignAttrs context) {
		super(context);
		this.context = context;
	}

	@Override
	public AlignAttrs getSource() {
		return context;
	}

	public BoxNode getBase() {
		return base;
	}

	public BoxNode getOverscript() {
		return overscript;
	}

	public void setBase(BoxNode base) {
		this.base = base;
	}

	public void setOverscript(BoxNode overscript) {
		this.overscript = overscript;
	}
	
	@Override
	public void applyParams(TextParams parent) {
		super.applyParams(parent);
		base.applyParams(parent);
		// The overscript gets a copy that is not visible, is marked bold and sits one script level
		// deeper unless stretchy is set, in which case its depth and size stay the same.
		parent = parent.withStyle(false, context.stretchy ? 0 : 1);
		parent.bold = true;
		overscript.applyParams(parent);
	}

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent) {
		super.layout(metrics, parent);
		
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.maxSize);
		extraWidth = metrics.getAxisOffset(paint);
		
		base.layout(metrics, this);
		overscript.layout(metrics, this);
		
		RectF baseBox = base.getBounds();
		RectF overBox = new RectF(overscript.getBounds());
		// Puts the overscript's bottom on the base's top: a base top of -12 and an overscript
		// bottom of 4 give a shift of -16.
		float vd = baseBox.top - overBox.bottom;
		float dx = 0;
		// A centred base with centerX 20 and an overscript with centerX 8 gives dx = 12.
		switch (context.alignment) {
			case Left:
				dx = baseBox.left - overBox.left;
				break;
			case Center:
				dx = baseBox.centerX() - overBox.centerX();
				break;
			case Right:
				dx = baseBox.right - overBox.right;
				break;
		}
		overscript.offsetX = dx;
		overscript.offsetY = vd;
		overBox.offset(dx, vd);
		bounds = new RectF(baseBox);
		bounds.union(overBox);
		
		padBounds(metrics, bounds, state.bold);
		
	}

	@Override
	public void collectNodes(List list) {
		if (span != null) {
			base.collectNodes(list);
			// A null follows each child's nodes, marking where one child's nodes end.
			list.add(null);
			overscript.collectNodes(list);
			list.add(null);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);
		
		canvas.translate(overscript.offsetX, overscript.offsetY);
		overscript.draw(canvas);
		canvas.translate(-overscript.offsetX, -overscript.offsetY);
	}

	@Override
	public String toString() {
		return "MOver [base=" + base + ", overscript=" + overscript + "]";
	}

}
