/*
 * Lays a number out as one character per column field so that digits line up across rows. The
 * metrics-based layout measures a digit width from "0" and a point width from ".", and it copies
 * the source's bounds. getWidths reports these natural widths. The list-based layout then receives
 * the final field widths and spacing, which draw, getOffsetAt and getPositionAt use. applyStyle
 * collects strike sets per character, and draw renders them as lines over each character.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import math.layout.StyleAttributes.Strike;
import math.layout.AtomOptions.HorizontalAlign;

/** Layout node for a Number atom. */
public class NumberNode extends StrikeBox {
    /**
     * Width of '.', measured only when the text contains one; every other character uses
     * digitWidth, the width of "0".
     */
    protected float decimalWidth;
    protected float digitWidth;
    protected int length;
    protected int decimalIndex;
    /**
     * Strike sets per character, one entry per applyStyle call in character order; null means no
     * strikes.
     */
    protected List strikes2;
    protected float spacing;
    protected NumberAtom source;
    protected List charWidths;

    public NumberNode(NumberAtom source) {
        super(source.context);
        this.source = source;
        source.span = null;
        length = source.getText().length();
        strikes2 = new ArrayList(length);
        decimalIndex = source.getText().indexOf('.');
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Ignores index and appends, so calls must come in character order; draw skips characters past
     * the end of the list.
     */
    public void applyStyle(CarryBox state, int index) {
        if (state != null) {
            strikes2.add(state.attributes.strikes);
        }
        else {
            strikes2.add(null);
        }
    }

    public int getSpan2() {
        return length;
    }

    public List getWidths() {
        // For "3.14" the list holds digit, point, digit, digit widths; without a point every entry
        // equals the digit width.
        if (decimalIndex != -1) {
            List widths = new ArrayList(length);
            for (int i = 0; i < length; i++) {
                if (i == decimalIndex) {
                    widths.add(Float.valueOf(decimalWidth));
                }
                else {
                    widths.add(Float.valueOf(digitWidth));
                }
            }
            return widths;
        }
        else {
            return Collections.nCopies(length, digitWidth);
        }
    }

    /**
     * Needs the metrics-based layout first, because it adjusts the bounds that layout built. The
     * total width is the field widths plus the spacing between them: fields 10, 4 and 10 with
     * spacing 2 give 28.
     */
    public void layout(List fieldWidths, float spacing, HorizontalAlign alignment) {
        this.charWidths = fieldWidths;
        this.spacing = spacing;
        this.alignment = alignment;

        float maxWidth = spacing * (length - 1);
        for (int i = 0; i < length; i++) {
            float fieldWidth = ((Float) fieldWidths.get(i)).floatValue();
            maxWidth += fieldWidth;
        }
        // Replaces the source's text width with the laid-out width and keeps any padding that
        // layout added past the source's right edge.
        bounds.right = bounds.right - source.getBounds().right + maxWidth;
    }

    public void applyParams(TextParams state) {
        super.applyParams(state);
        source.applyParams(state);
    }

    public void layout(LayoutMetrics metrics, BoxNode parent) {
        super.layout(metrics, parent);
        paint.setStrokeWidth(1);
        extraWidth = metrics.getAxisOffset(paint);
        // The source is laid out with this node as parent and pinned at its origin, so its bounds
        // serve directly as this node's bounds.
        source.layout(metrics, this);
        source.offsetX = 0;
        source.offsetY = 0;

        float widths[] = new float[1];
        paint.getTextWidths("0", widths);
        digitWidth = widths[0];
        if (decimalIndex != -1) {
            paint.getTextWidths(".", widths);
            decimalWidth = widths[0];
        }

        bounds = new RectF(source.getBounds());
        padBounds(metrics, bounds, state.bold);
    }

    @Override
    public void collectNodes(List nodes) {
        if (span != null) nodes.add(this);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (StrikeBox.drawDebug && StrikeBox.debugPaint == null) {
            StrikeBox.debugPaint = new Paint();
            StrikeBox.debugPaint.setStyle(Paint.Style.STROKE);
            StrikeBox.debugPaint.setStrokeWidth(1);
            StrikeBox.debugPaint.setColor(0xFF8080FF);
        }
        paint.setColor(attributes.background.getArgb());
        canvas.save();

        String text = source.getText();
        RectF sourceBounds = source.getBounds();
        // Each character is placed inside its field by the alignment: right puts it at the far
        // edge and center splits the slack, so a digit 8 wide in a field 12 wide shifts by 2; any
        // other value leaves it at the left.
        for (int i = 0; i < length; i++) {
            String digit = text.substring(i, i + 1);
            float fieldWidth = ((Float) charWidths.get(i)).floatValue();
            float itemWidth = (i == decimalIndex) ? decimalWidth : digitWidth;
            float offset = 0;
            switch (alignment) {
            case right:
                offset += fieldWidth - itemWidth;
                break;
            case center:
                offset += (fieldWidth - itemWidth) / 2;
                break;
            }
            canvas.translate(offset, 0);
            canvas.drawText(digit, 0, 0, paint);
            if (i < strikes2.size()) {
                EnumSet skey = (EnumSet) strikes2.get(i);
                if (skey != null) {
                    Iterator it = skey.iterator();
                    while (it.hasNext()) {
                        Strike key = (Strike) it.next();
                        // Strike lines always span one digit width.
                        float xcenter = digitWidth / 2;
                        // Diagonals run corner to corner of the source's bounds across one digit
                        // width, and the horizontal stroke uses this node's vertical center.
                        switch (key) {
                        default:
                            break;
                        case DownDiagonalStrike:
                            canvas.drawLine(0, sourceBounds.top, digitWidth,
                                            sourceBounds.bottom, paint);
                            break;
                        case UpDiagonalStrike:
                            canvas.drawLine(0, sourceBounds.bottom, digitWidth,
                                            sourceBounds.top, paint);
                            break;
                        case VerticalStrike:
                            canvas.drawLine(xcenter, sourceBounds.top, xcenter,
                                            sourceBounds.bottom, paint);
                            break;
                        case HorizontalStrike:
                            canvas.drawLine(0, bounds.centerY(), digitWidth,
                                            bounds.centerY(), paint);
                            break;
                        }
                    }
                }
            }
            // Undoing the in-field shift and then stepping by field plus spacing puts the next
            // character at the start of its field; restore drops all translations afterwards.
            canvas.translate(spacing + fieldWidth - offset, 0);
        }
        canvas.restore();
    }

    @Override
    public float getOffsetAt(int pos) {
        if (span == null) {
            return Float.MIN_VALUE;
        }
        int textLength = source.getText().length();
        // The index counts the characters before the position and is clamped to the text length;
        // each whole field before the previous character adds spacing plus its field width.
        int i = Math.min((pos & 0x0FFF) - span.start, textLength);
        int prev = i - 1; // index of previous character in field
        int slen = charWidths.size();

        // Add up widths for preceding digits.
        float offset = 0;
        for (int j = 0; j < Math.min(prev, slen); j++) {
            float fieldWidth = ((Float) charWidths.get(j)).floatValue();
            offset += spacing + fieldWidth;
        }

        // Add selected/previous digit width depending on alignment.
        if (i > 0 && i <= slen) {
            float fieldWidth = ((Float) charWidths.get(prev)).floatValue();
            float textWidth = 0;

            // How much of the previous character's field is added depends on the alignment
            // ordinal: 1 adds the midpoint of the field and character widths. With fields 10 and
            // 10, spacing 2 and i of 2, ordinal 2 gives 12 + 10 = 22.
            switch (alignment.ordinal()) {
            case 0:
                // Point to trailing edge.
                textWidth = (prev == decimalIndex) ? decimalWidth : digitWidth;
                break;

            case 1:
                float digitWidth = (prev == decimalIndex) ? decimalWidth : this.digitWidth;
                textWidth = (fieldWidth + digitWidth) / 2;
                break;

            case 2:
                // Point to leading edge.
                textWidth = fieldWidth;
                break;
            }
            offset += textWidth;
        }
        return offset;
    }

    @Override
    public int getPositionAt(float pos) {
        if (span == null) {
            return -1;
        }
        int textLength = source.getText().length();
        int index = 0;
        // Walks the fields, subtracting each width, and stops at the first field whose left half
        // contains x; fields after the first also count the spacing before them. With fields 10
        // and 10, spacing 2 and x 13, the first field leaves 3, which is under half of 12, so the
        // index is 1.
        for (; index < textLength; index++) {
            float fieldWidth = ((Float) charWidths.get(index)).floatValue();
            if (index > 0) {
                fieldWidth += spacing;
            }
            if (pos < fieldWidth / 2) {
                break;
            }
            pos -= fieldWidth;
        }
        // A hit before the first field becomes 1 << 24 on its own, a hit past the last field gets
        // 1 << 25 added, and span.start is added last.
        if (index == 0) {
            index = (1<<24);
        }
        else if (index == textLength) {
            index |= (1<<25);
        }
        return span.start + index;
    }

    public String toString() {
        return "MSNumber [text=" + source.getText() + "]";
    }
}
