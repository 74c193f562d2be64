/*
 * Table cell box that lays out a single RowBox2 and draws it at that content's offset. The content
 * has to be set before applyParams, layout or draw, because each of them uses it directly. The
 * cell's bounds are a padded copy of the content's bounds.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Table cell box holding a single row of content.
 */
public class DataBox extends BoxNode {

    /**
     * Turn on debugging of the cell boundaries
     */
    protected static boolean debugBounds  = false;
    protected static Paint debugPaint;
    /**
     * Attributes of the cell
     */
    protected CellAttributes  attributes;
    /**
     * Content of the cell.
     */
    protected RowBox2 content;

    public DataBox(CellAttributes attr) {
        super(attr);
        this.attributes = attr;
    }


    @Override
    public CellAttributes getSource() {
        return attributes;
    }

    public RowBox2 getContent() {
        return content;
    }

    protected void setContent(RowBox2 value) {
        content = value;
    }

    @Override
    public void applyParams(TextParams parent) {
        super.applyParams(parent);
        content.applyParams(parent);
    }

    @Override
    public void layout(LayoutMetrics dc, BoxNode parent) {
        super.layout(dc, parent);

        // Copied so that setting the text size does not change the paint owned by the layout
        // metrics.
        paint = new Paint(dc.getPaint());
        paint.setTextSize(state.maxSize);
        extraWidth = dc.getAxisOffset(paint);

        content.layout(dc, this);
        // Copying the content's bounds lets padBounds grow the cell without changing the content's
        // own rectangle.
        final RectF r = bounds = new RectF(content.getBounds());
        padBounds(dc, r, state.bold);
    }

    @Override
    public void collectNodes(List allBoxes) {
        content.collectNodes(allBoxes);
    }

    /**
     * Paints on a Canvas
     */
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        if (debugBounds) {
            // Paint the cell bounds (debug)
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(1f);
                debugPaint.setColor(0xFF8080FF);
            }
            // Drawn before the translation, so the rectangle is in the cell's own coordinates.
            canvas.drawRect(bounds, debugPaint);
        }
        // Paint the row content
        canvas.translate(content.offsetX, content.offsetY);
        content.draw(canvas);
        // Undoing the translation restores the canvas for whatever the caller draws next; without
        // it, later drawing would be shifted by the content offset.
        canvas.translate(-content.offsetX, -content.offsetY);
    }

    @Override
    public String toString() {
        return "MTData [row=" + content + "]";
    }
}
