/*
 * Lays out and draws a run of text as one node. Layout measures each character with a paint copied
 * from the metrics at the cascaded size and font variant, and the bounds run from ascent to
 * descent over the summed width. The stored widths then drive the conversion between positions and
 * x offsets. setText and applyParams must run before layout, since it reads both the text and the
 * state.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class IdentifierNode extends BoxNode {
    private String text;
    private StyledNode element;
    private float[] charWidths;

    public IdentifierNode(StyledNode element) {
        super(element);
        this.element = element;
        // Marked spans get a background up front, so BoxNode.applyParams, which fills only unset
        // colors, leaves it alone.
        if (span != null && (span.hasLeftMark || span.hasRightMark) && element.background == null) {
            element.background = TextParams.defaultColor;
        }
    }

    @Override
    public boolean isMultiChar() {
        // Multi-character only when the span says so and the text has more than one character.
        return super.isMultiChar() && text.length() > 1;
    }

    @Override
    public StyledNode getSource() {
        return element;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void layout(LayoutMetrics metrics, BoxNode parent) {
        super.layout(metrics, parent);
        paint = new Paint(metrics.getPaint());
        paint.setTextSize(state.maxSize);
        metrics.applyFontVariant(element.style, paint);
        int length = text.length();
        // Widths are measured on every call, so setText and size changes are picked up. The array
        // is reused while the text length stays the same.
        if (charWidths == null || charWidths.length != length) {
            charWidths = new float[length];
        }
        paint.getTextWidths(text, charWidths);
        float width = 0;
        for (int i = 0; i < length; i++) {
            width += charWidths[i];
        }

        // The origin sits on the baseline, so top is the negative ascent and the left edge stays
        // at 0.
        bounds = new RectF();
        bounds.top = paint.ascent();
        bounds.bottom = paint.descent();
        bounds.right = width;
        padBounds(metrics, bounds, state.bold);
    }

    @Override
    public void collectNodes(List nodes) {
        if (span != null) nodes.add(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Text is painted in the source's background color, which the constructor or applyParams
        // supplies when it is unset.
        paint.setColor(element.background.getArgb());
        canvas.drawText(text, 0, 0, paint);
    }

    @Override
    public float getOffsetAt(int pos) {
        if (span == null) {
            return Float.MIN_VALUE;
        }
        if (span.start == span.end) {
            return bounds.right;
        }
        int textLength = text.length();
        // Sums the widths of the characters before the position: span.start 4 and a position whose
        // index is 6 add the first two widths, and the index is clamped to the text length.
        int index = Math.min((pos & 0x0FFF) - span.start, textLength);
        float offset = 0;
        for (int i = 0; i < index; i++) {
            offset += charWidths[i];
        }
        return offset;
    }

    @Override
    public int getPositionAt(float pos) {
        if (span.extent > span.end) { // extent reaches past the end of the span
            // With span.end 5 and extent 7 this yields 0x10000000 | 0x3000000 | (2 << 12) | 5,
            // that is 0x13002005.
            int position = 0x10000000 | span.end |
                           ((span.extent - span.end) << 12) | 0x3000000;
            return position;
        }
        return super.getPositionAt(pos);
    }

    @Override
    public int getIndexAt(float pos) {
        // For text of two or more characters, an x before half the first character's width maps to
        // span.start and anything else maps to span.end.
        if (text.length() > 1) {
            float width = charWidths[0];
            if (pos < width / 2) return span.start;
            return span.end;
        }
        return getPositionAt(pos);
    }

    @Override
    public int getEndIndexAt(float pos) {
        // Mirror of getIndexAt: an x within the last half-character at the right edge maps to
        // span.end, else to span.start.
        if (text.length() > 1) {
            float width = charWidths[text.length() - 1];
            if (pos > bounds.right - width / 2) return span.end;
            return span.start;
        }
        return getPositionAt(pos);
    }

    public String toString() {
        return "MIdentifier [text=" + text + "]";
    }
}
