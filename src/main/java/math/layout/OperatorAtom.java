/*
 * Lays out and draws one math operator, either as text or, for U+2192, as a stroked arrow, with
 * side spaces taken from its LayoutAttributes. layout sizes the paint, converts the spaces,
 * measures the glyph and may move the glyph so its ink centre sits on the math axis. stretchTo,
 * called after layout, can enlarge the glyph to fill a given vertical range. draw picks a colour
 * from the display state and hands off to the glyph, which reads the atom's spaces and shifts
 * through the static accessors.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class OperatorAtom extends BoxNode {
	
	public static enum OperatorForm {
		Prefix, Infix, Postfix
	}
	
	/**
	 * Shared with the caller; layout and the constructor write to it, so the changes reach every
	 * atom built from the same object.
	 */
	protected LayoutAttributes styleContext;

	private String text;

	private OperatorForm form;

	private float leftSpace;

	private float rightSpace;

	/**
	 * The shifts below stay zero unless layout or stretchTo sets them, and each is added to the
	 * glyph's drawing origin.
	 */
	private float verticalShift;

	private float horizontalShift;

	private float baselineShift;

	/**
	 * Non-null only after layout has measured the glyph's ink bounds; stretchTo then scales by ink
	 * height instead of font height.
	 */
	private Rect textBounds;
	
	private TextGlyph glyph;
	
	/**
	 * Draws the operator text after the left space, moved by the horizontal, vertical and baseline
	 * shifts.
	 */
	private class TextGlyph {
		
		private float[] widths;
		
		private float width;
		
		void draw(Canvas canvas) {
			canvas.drawText(textOf(OperatorAtom.this),
					leftSpaceOf(OperatorAtom.this) + horizontalShiftOf(OperatorAtom.this),
					verticalShiftOf(OperatorAtom.this) + baselineShiftOf(OperatorAtom.this),
					paint);
		}
	
		/**
		 * Widths are measured only on the first call and reused after, while the height comes from
		 * the paint each time.
		 */
		RectF measure(LayoutMetrics metrics) {
			if (widths == null) {
				widths = new float[textOf(OperatorAtom.this).length()];
				paint.getTextWidths(textOf(OperatorAtom.this), widths);
				width = 0;
				for (int i = 0; i < widths.length; i++) {
					width += widths[i];
				}
			}
			
			RectF bounds = new RectF();
			bounds.top = paint.ascent();
			bounds.bottom = paint.descent();
			bounds.right = width;
			
			return bounds;
		}
	}
	
	/**
	 * Used in place of text for U+2192: a horizontal line plus two short strokes meeting at its
	 * right end.
	 */
	private class ArrowGlyph extends TextGlyph {
		
		private float headOffset;
		
		private float headLength;
		
		private float lineWidth;

		private float centerY;
		
		private float arrowWidth;
		
		@Override
		void draw(Canvas canvas) {
			float xe = leftSpaceOf(OperatorAtom.this) + arrowWidth;
			canvas.drawLine(leftSpaceOf(OperatorAtom.this), centerY, xe, centerY, paint);

			canvas.drawLine(xe - headLength, centerY + headOffset, xe, centerY, paint);
			canvas.drawLine(xe - headLength, centerY - headOffset, xe, centerY, paint);
		}
		
		/**
		 * Sizes the arrow from the width of "X": a width of 10 gives an arrow 12 wide, a head 3
		 * long and a head spread of 2.25. The line is drawn on the math axis with a stroke width
		 * of maxSize / 15.
		 */
		@Override
		RectF measure(LayoutMetrics metrics) {
			float[] widths = new float[1];
			paint.getTextWidths("X", widths);
			lineWidth = state.maxSize / 15;
			arrowWidth = widths[0] * 1.2f;
			headLength = arrowWidth / 4;
			headOffset = headLength * 0.75f;
			centerY = metrics.getAxisOffset(paint);
			paint.setStrokeWidth(lineWidth);
			
			RectF bounds = new RectF();
			bounds.top = paint.ascent();
			bounds.bottom = paint.descent();
			bounds.right = arrowWidth; 
			
			return bounds;
		}
	
	}

	/**
	 * A null text becomes empty and other text is trimmed; the glyph kind is chosen from the
	 * trimmed text.
	 */
	public OperatorAtom(LayoutAttributes styleContext, String text, OperatorForm form) {
		super(styleContext);
		this.styleContext = styleContext;
		if (text != null) {
			this.text = text.trim();
		} else {
			this.text = "";
		}
		this.form = form;
		if ("\u2192".equals(this.text)) {
			glyph = new ArrowGlyph();
		} else {
			glyph = new TextGlyph();
		}
		
		// Gives the shared style TextParams.defaultColor when the span is empty, marked or
		// highlighted and has no background, since draw in the Normal state reads that background.
		if (span != null && (span.start == span.end || span.marked || span.highlighted) && styleContext.background == null) {
			styleContext.background = TextParams.defaultColor;
		}
	}

	@Override
	public LayoutAttributes getSource() {
		return styleContext;
	}

	public String getText() {
		return text;
	}

	public boolean isStretchy2() {
		return styleContext.linebreakAllowed;
	}

	/**
	 * Works only when stretching is on and displayStyle is off. With separator set, the range is
	 * first made symmetric about base: top -10, bottom 4 and base 0 give a half-height of 10, so
	 * -10 to 10.
	 */
	public void stretchTo(float top, float bottom, float base) {
		if (styleContext.linebreakAllowed && !styleContext.displayStyle) {
			if (styleContext.separator) {
				float dy = Math.max(base - top, bottom - base);
				bottom = base + dy;
				top = base - dy;
			}
			float bh = bounds.height();
			float ht = bottom - top;
			if (bh < ht) {
				if (textBounds != null) {
					bh = textBounds.height();
				}
				// Scales text size by the height ratio and narrows the glyph as it grows: f = 2
				// gives a horizontal scale of 0.6.
				float f = ht / bh;
				paint.setTextSize(paint.getTextSize() * f);
				paint.setTextScaleX(0.2f + 0.8f / f);
				baselineShift *= f;
				bounds = new RectF();
				if (textBounds != null) {
					paint.getTextBounds(text, 0, text.length(), textBounds);
					bounds.top = top;
					bounds.bottom = bottom;
					bounds.right = textBounds.right;
					// Re-measured ink bounds are centred between top and bottom, and the ink's
					// left bearing is halved back toward the origin.
					horizontalShift = -textBounds.left / 2;
					baselineShift = (bottom + top - textBounds.bottom - textBounds.top) / 2;
				} else {
					bounds.top = paint.ascent();
					bounds.bottom = paint.descent();
					bounds.right = paint.measureText(text);
					if (bounds.top < top) {
						verticalShift = top - bounds.top;
						bounds.offset(0, verticalShift);
					}
				}
				// The side spaces are added again because the new bounds hold only the glyph.
				bounds.right += leftSpace + rightSpace;
			}
		}
	}

	/**
	 * Must run before stretchTo and draw, which use the paint, bounds and spaces it sets.
	 */
	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent) {
		super.layout(metrics, parent);
		
		paint = new Paint(metrics.getPaint());
		if (styleContext.scriptLevel) {
			paint.setTextSize(state.maxSize * 1.6f);
		} else {
			paint.setTextSize(state.maxSize);
		}
		metrics.applyFontVariant(styleContext.style, paint);

		leftSpace = metrics.toPixels(styleContext.thinSpace, paint);
		rightSpace = metrics.toPixels(styleContext.thickSpace, paint);
		if (state.bold) {
			// Bold state halves both side spaces and turns off stretching on the shared style.
			styleContext.linebreakAllowed = false;
			leftSpace /= 2f;
			rightSpace /= 2f;
		}
		
		bounds = glyph.measure(metrics);
		bounds.right += leftSpace + rightSpace;
		padBounds(metrics, bounds, state.bold);

		// Moves the glyph so its ink centre sits on the math axis; the axis offset is measured
		// with the enlarged paint, so it is divided by the same 1.6 that enlarged it.
		if (styleContext.separator && (styleContext.stretchy || styleContext.scriptLevel)) {
			textBounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), textBounds);
			float offset = metrics.getAxisOffset(paint);
			if (styleContext.scriptLevel) {
				offset /= 1.6f;
			}
			baselineShift = offset - textBounds.exactCenterY();
			bounds.offset(0, baselineShift);
		}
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
		
		// Active uses state.size as the colour and Inactive uses state.colorValue; Invisible
		// returns after the base drawing, so no glyph is drawn.
		switch (displayState) {
		case Active:
			paint.setColor(state.size);
			break;
		case Inactive:
			paint.setColor(state.colorValue);
			break;
		case Normal:
			paint.setColor(styleContext.background.getArgb());
			break;
		case Invisible:
			return;
		}

		glyph.draw(canvas);
	}

	@Override
	public int getIndexAt(float x) {
		return getPositionAt(x);
	}

	@Override
	public String toString() {
		return "MOperator [text=" + text + ", form=" + form + "]";
	}

	@Override
	public int getEndIndexAt(float x) {
		return getPositionAt(x);
	}

	/**
	 * Static accessors through which the glyph classes read the enclosing atom's private fields.
	 */
	static float leftSpaceOf(OperatorAtom atom) {
		return atom.leftSpace;
	}

	static float verticalShiftOf(OperatorAtom atom) {
		return atom.verticalShift;
	}

	static float horizontalShiftOf(OperatorAtom atom) {
		return atom.horizontalShift;
	}

	static float baselineShiftOf(OperatorAtom atom) {
		return atom.baselineShift;
	}

	static String textOf(OperatorAtom atom) {
		return atom.text;
	}
	
}
