/*
 * Lays out a base with a script placed to the right of it and shifted down, like a subscript.
 * applyParams gives the script a deeper, smaller, invisible and bold copy of the params, and
 * layout then sets the script's offset from the base width and the axis offset. When this atom is
 * not a span root, the position methods give it its own packed code, so a caret can land just
 * after the script.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SubSupAtom extends BoxNode {
	
	private ColorAttrs context;

	private BoxNode base;

	private BoxNode script;
	
	private float superOffset;

	public SubSupAtom(ColorAttrs context) {
		super(context);
		this.context = context;
	}

	@Override
	public ColorAttrs getSource() {
		return context;
	}

	public BoxNode getBase() {
		return base;
	}

	public BoxNode getScript() {
		return script;
	}

	public void setBase(BoxNode base) {
		this.base = base;
	}

	public void setScript(BoxNode script) {
		this.script = script;
	}
	
	@Override
	public void applyParams(TextParams parent) {
		super.applyParams(parent);
		base.applyParams(parent);
		// One level deeper shrinks maxSize by scale, so 16 becomes 11.36 at the default 0.71.
		parent = parent.withStyle(false, 1);
		parent.bold = true;
		script.applyParams(parent);
	}

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent) {
		super.layout(metrics, parent);

		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.maxSize);
		extraWidth = metrics.getAxisOffset(paint);

		base.layout(metrics, this);
		RectF bb = base.getBounds();
		// The script starts at the base's right edge.
		float xo = bb.right;
		
		script.layout(metrics, this);
		RectF sb = new RectF(script.getBounds());
		// Moves the script down until its top sits on the axis offset: an axis of 5 and a script
		// top of -9 give 14.
		float dv = extraWidth - sb.top;
		
		// A non-null length sets a floor for the drop, so 16 pixels would replace the 14 above.
		if (context.color != null) {
			dv = Math.max(dv, metrics.toPixels(context.color, paint));
		}
		
		script.offsetX = xo;
		script.offsetY = dv;
		sb.offset(xo, dv);
		bounds = new RectF(bb);
		bounds.union(sb);
	}

	@Override
	public void collectNodes(List list) {
		if (span != null) {
			base.collectNodes(list);
			list.add(null);
			script.collectNodes(list);
			list.add(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);
		
		canvas.translate(script.offsetX, script.offsetY);
		script.draw(canvas);
		canvas.translate(-script.offsetX, -script.offsetY);
	}

	@Override
	public float getOffsetAt(int position) {
		// A span root uses the inherited lookup; otherwise positions at or past span.end map to
		// the right edge and all others to 0.
		if (span != null && span.root) {
			return super.getOffsetAt(position);
		} else if (span != null && (position & 0xfff) >= span.end) {
			return bounds.right;
		} else {
			return 0;
		}
	}

	/**
	 * Outside a root, x past the right edge less superOffset returns a packed code holding a flag,
	 * the span start shifted left by 12 and the end in the low 12 bits; start 3 and end 5 give
	 * 0xa003005.
	 */
	@Override
	public int getPositionAt(float x) {
		if (span != null && span.root) {
			return super.getPositionAt(x);
		} else if (span != null && x > bounds.right - superOffset) {
			return 0xa000000 | (span.start << 12) | span.end;
		} else {
			return -1;
		}
	}


	@Override
	public int getIndexAt(float x) {
		return span != null && span.root ? super.getIndexAt(x) : getPositionAt(x);
	}

	@Override
	public int getEndIndexAt(float x) {
		return span != null && span.root ? super.getEndIndexAt(x) : getPositionAt(x);
	}

	@Override
	public String toString() {
		return "MSub [base=" + base + ", subscript=" + script + "]";
	}

}
