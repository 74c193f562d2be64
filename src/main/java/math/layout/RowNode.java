/*
 * Arranges a row of column nodes and counts its width in character positions rather than pixels.
 * setColumns runs first, totalling the positions and finding the decimal point. positionRows and
 * setContext follow, turning a table alignment into alignOffset. setScript then matches each
 * character to a carry column. applyParams and layout cascade to the columns, and arrange places
 * them using shared field widths.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import math.layout.AtomOptions.ColumnAlign;
import math.layout.AtomOptions.HorizontalAlign;

/** Layout node for a row of columns. */
public class RowNode extends LayoutContainer {
    /**
     * Default-locale decimal separator; setColumns accepts either it or '.' when looking for the
     * point.
     */
    protected static final char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
    protected static Paint overlayPaint;
    protected static boolean debugEnabled = false;
    /**
     * Character position of the decimal point within the row, -1 until setColumns sets it.
     */
    protected int decimalPos = -1;
    protected List columns;
    protected int totalLength = 0;
    protected float spacing;
    protected HorizontalAlign alignment;
    /**
     * Natural per-character widths of all columns in order, gathered by layout and exposed by
     * getColumnWidths.
     */
    protected List allWidths;

    protected int startOffset;
    protected int alignOffset;
    protected RowElement element;

    public RowNode(RowElement source) {
        super(source);
        element = source;
    }

    /**
     * A row with no columns, or with only empty ones, counts as empty.
     */
    public boolean isEmpty() {
        Iterator it = columns.iterator();
        while (it.hasNext()) {
            StrikeBox item = (StrikeBox) it.next();
            if (!item.isEmpty()) return false;
        }
        return true;
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (debugEnabled && overlayPaint == null) {
            overlayPaint = new Paint();
            overlayPaint.setStyle(Paint.Style.STROKE);
            overlayPaint.setStrokeWidth(1);
            overlayPaint.setColor(0xFF80FF80);
        }
        // Each column is drawn in its own coordinates, and the translation is undone afterwards.
        for (int i = 0; i < columns.size(); i++) {
            StrikeBox item = (StrikeBox) columns.get(i);
            canvas.translate(item.offsetX, item.offsetY);
            item.draw(canvas);
            canvas.translate(-item.offsetX, -item.offsetY);
        }
    }

    @Override
    public void measure(ColumnAlign tableAlign, int rowAlign, int tableIndex) {

    }

    /**
     * Set alignment context on row.
     */
    public void setContext(ColumnAlign tableAlign) {
        // Turns the table alignment into an offset in character positions: with totalLength 5 and
        // startOffset 0, center gives 3 (the odd half rounds up), right gives 0, left gives 5, and
        // decimalpoint with decimalPos 2 gives 3.
        switch (tableAlign) {
        case center:
            alignOffset = -startOffset + (totalLength+1)/2;
            break;
        case right:
            alignOffset = -startOffset;
            break;
        case left:
            alignOffset = -startOffset + totalLength;
            break;
        case decimalpoint:
            alignOffset = -startOffset + totalLength - decimalPos;
            break;
        }
    }

    public void setScript(CarriesBox state) {
        if (state != null) {
            List stateCols = state.getColumns();
            // position starts at alignOffset - totalLength + (height - ascent) of the carries:
            // totalLength 3, alignOffset 3, height 5 and ascent 2 give 3, so the row's characters
            // take carry columns 3, 4 and 5, and any index outside the list gets null.
            int position = -(totalLength - alignOffset - (state.getHeight() - state.getAscent()));
            for (int i = 0; i < columns.size(); i++) {
                StrikeBox item = (StrikeBox) columns.get(i);
                int columnSpan = item.getSpan2();
                for (int j = 0; j < columnSpan; j++) {

                    CarryBox column = (position >= 0 && position < stateCols.size())
                                       ? (CarryBox) stateCols.get(position)
                                       : null;
                    item.applyStyle(column, j);
                    position++;
                }
            }
        }
    }

    @Override
    public int getHeight() {
        return totalLength;
    }

    @Override
    public int getAscent() {
        return alignOffset;
    }

    @Override
    public List getColumnWidths() {
        return allWidths;
    }

    @Override
    public void arrange(List listWidths, float spacing, HorizontalAlign alignment) {
        this.spacing = spacing;
        this.alignment = alignment;
        bounds = new RectF();
        float offset = 0;
        int position = 0;
        // Each column gets its own slice of the widths list, so the list needs at least as many
        // entries as the row has positions. Columns follow one another, each advancing by its
        // field widths plus one spacing per character: two fields of 10 with spacing 2 move the
        // next column to 24.
        for (int i = 0; i < columns.size(); i++) {
            StrikeBox item = (StrikeBox) columns.get(i);
            int columnLength = item.getSpan2();
            int endPosition = position + columnLength;
            item.layout(listWidths.subList(position, endPosition), spacing, alignment);
            RectF rect = item.getBounds();
            item.offsetX = offset;
            item.offsetY = 0;

            offset += columnLength * spacing;
            for (int j = position; j < endPosition; j++) {
                offset += ((Float) listWidths.get(j)).floatValue();
            }
            RectF unionBounds = new RectF(rect);
            unionBounds.offset(item.offsetX, 0); // offset relative to this row
            bounds.union(unionBounds);
            position = endPosition;
        }
    }

    public RowElement getSource() {
        return element;
    }

    public List getColumns() {
        return columns;
    }

    public void setColumns(List columns) {
        // Counts accumulate from the current totalLength and decimalPos, so they describe the row
        // only after a single call.
        this.columns = columns;
        Iterator it = columns.iterator();
        while (it.hasNext()) {
            StrikeBox box = (StrikeBox) it.next();
            if (box instanceof NumberNode) {
                NumberNode node = (NumberNode) box;
                String text = node.source.getText();
                int len = text.length();
                for (int i = 0; i < len; i++) {
                    char c = text.charAt(i);
                    // Only the first separator found counts. A number without one sets decimalPos
                    // to its own end, so with numbers "12" and "3.5" the point is at 2; when the
                    // row has no number, the point falls at the row's end.
                    if (decimalPos == -1
                        && (decimalSeparator == c || '.' == c)) {
                        decimalPos = totalLength + i;
                    }
                }
                if (decimalPos == -1) decimalPos = totalLength + len;
            }
            totalLength += box.getSpan2();
        }
        if (decimalPos == -1) decimalPos = totalLength;
    }

    public void applyParams(TextParams state) {
        super.applyParams(state);
        Iterator it = columns.iterator();
        while (it.hasNext()) {
            StrikeBox item = (StrikeBox) it.next();
            item.applyParams(state);
        }
    }

    public void layout(LayoutMetrics metrics, BoxNode node) {
        super.layout(metrics, node);
        paint = new Paint(metrics.getPaint());
        Iterator it = columns.iterator();
        while (it.hasNext()) {
            StrikeBox column = (StrikeBox) it.next();
            column.layout(metrics, this);
        }

        // Each column's bounds are placed right after the bounds built so far, and the first union
        // with the empty rect simply takes the column's bounds.
        bounds = new RectF();
        allWidths = new ArrayList();
        it = columns.iterator();
        while (it.hasNext()) {
            StrikeBox item = (StrikeBox) it.next();
            RectF untranslatedBounds = new RectF(item.getBounds());
            untranslatedBounds.offset(bounds.right, 0);
            bounds.union(untranslatedBounds);
            allWidths.addAll(item.getWidths());
        }
        padBounds(metrics, bounds, state.bold);
    }

    public void collectNodes(List nodes) {
        Iterator it = columns.iterator();
        while (it.hasNext()) {
            StrikeBox box = (StrikeBox) it.next();
            box.collectNodes(nodes);
        }
    }

    /**
     * Combines the element's own offset with the start offset passed in; setContext reads the
     * result.
     */
    public void positionRows(int startOffset) {
        this.startOffset = element.offset + startOffset;
    }

    @Override
    public String toString() {
        return "MSRow [columns=" + columns + "]";
    }
}
