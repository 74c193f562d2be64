/*
 * Lays out and draws one run of number text as a single box, and maps between positions in the
 * text and horizontal offsets for caret and hit testing. layout measures each character's width at
 * the current size and keeps the widths; getOffsetAt and getPositionAt read them, so both need
 * layout to have run first. A span's ignoredChar takes up width but is skipped when counting
 * positions.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class NumberAtom extends BoxNode {

	StyledNode context;
	
	private String text;

	private float[] charWidths;

	public NumberAtom(StyledNode context) {
		super(context);
		this.context = context;
	}

	@Override
	public StyledNode getSource() {
		return context;
	}

	/**
	 * Builds an atom for part of the text that shares this atom's paint and its top and bottom,
	 * with its width measured from the part alone; it takes a fresh id only when this atom has
	 * one.
	 */
	public NumberAtom substring(int beginIndex, int endIndex) {
		NumberAtom substr = new NumberAtom(context);
		substr.setText(text.substring(beginIndex, endIndex));
		substr.applyParams(state);
		substr.paint = paint;

		substr.bounds = new RectF();
		substr.bounds.top = bounds.top;
		substr.bounds.bottom = bounds.bottom;
		substr.bounds.right = paint.measureText(substr.text);

		if (elementName != null) {
			substr.elementName = MathTreeBuilder.nextId();
		}
		
		return substr;
	}

	public String getText() {
		return text;
	}

	/**
	 * Hyphen-minus characters are shown as the U+2212 minus sign.
	 */
	public void setText(String text) {
		if (text.contains("-")) {
			text = text.replace('-', '\u2212');
		}
		this.text = text;
	}

	/**
	 * Builds a paint at the state's size and font variant, then sets the box height from the
	 * font's ascent and descent and its width from the sum of the character widths.
	 */
	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent) {
		super.layout(metrics, parent);
	
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.maxSize);
		metrics.applyFontVariant(context.style, paint);
		
		int length = text.length();
		// Widths are measured at each layout, for the size laid out, and kept for the lookups.
		charWidths = new float[length];
		paint.getTextWidths(text, charWidths);
		
		float totalWidth = 0;
		for (int i = 0; i < length; i++) {
			totalWidth += charWidths[i];
		}
		
		bounds = new RectF();
		bounds.top = paint.ascent();
		bounds.bottom = paint.descent();
		bounds.right = totalWidth;
		padBounds(metrics, bounds, state.bold);

		boolean visible = state.visible;
	}

	@Override
	public void collectNodes(List list) {
		if (span != null) {
			list.add(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		paint.setColor(context.background.getArgb());
		canvas.drawText(text, 0, 0, paint);
	}

	/**
	 * Sums character widths up to the position; each ignoredChar passed moves the end one step
	 * further. For "1,5" with ignoredChar ',' and position 2, the comma raises the limit to 3, so
	 * the result is the width of all three characters.
	 */
	@Override
	public float getOffsetAt(int position) {
		if (span != null) {
			int l = text.length();
			// Only the low 12 bits carry the index; flag bits above them are dropped before the
			// span start is taken off.
			position = (position & 0xFFF) - span.start;
			position = Math.min(position, l);
			float xr = 0;
			for (int i = 0; i < position; i++) {
				xr += charWidths[i];
				if (text.charAt(i) == span.ignoredChar && position < l) {
					position++;
				}
			}
			return xr;
		} else {
			// Float.MIN_VALUE is the smallest positive float, not a negative value.
			return Float.MIN_VALUE;
		}
	}

	/**
	 * Steps through characters until x falls in the left half of one, so clicks snap to the nearer
	 * edge. With widths of 10 and x = 14, the first character is passed and 4 is left, less than
	 * 5, which gives position 1.
	 */
	@Override
	public int getPositionAt(float x) {
		if (span != null) {
			int l = text.length();
			int position = 0;
			int extra = 0;
			for (int i = 0; i < l; i++) {
				float w = charWidths[i];
				if (x < w / 2) {
					break;
				}
				x -= w;
				if (text.charAt(i) == span.ignoredChar) {
					extra++;
				}
				position++;
			}
			// flag positions at the start or the end of the text
			if (position == 0) {
				position |= 0x1000000;
			} else if (position == l) {
				position |= 0x2000000;
			}
			// Ignored characters passed are taken off, so the result counts only positions that
			// are not ignoredChar.
			position += span.start - extra;
			return position;
		} else {
			return -1;
		}
	}

	@Override
	public String toString() {
		return "MNumber [text=" + text + "]";
	}

}
