/*
 * Box for a carry that lays out and draws its content through a StrikeBox built from the carry's
 * own attributes. setContent must run before applyParams, layout or draw, since each of them goes
 * straight to that content. layout derives this box's bounds from the content's bounds and then
 * pads them.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Carry box that wraps its element in a strike box.
 */
public class CarryBox extends BoxNode {

    /**
     * Turn on debugging of the box boundaries
     */
    protected static boolean debugBounds  = false;
    protected static Paint debugPaint;
    /**
     * Attributes of the carry
     */
    protected StyleAttributes attributes;
    /**
     * Box wrapping the carried element.
     */
    protected StrikeBox content;

    public CarryBox(StyleAttributes attr) {
        super(attr);
        this.attributes = attr;
    }


    @Override
    public StyleAttributes getSource() {
        return attributes;
    }

    public StrikeBox getContent() {
        return content;
    }

    public void setContent(BoxNode value) {
        // A new StrikeBox is made on every call, so the earlier wrapper and its layout are
        // dropped.
        content = new StrikeBox(attributes);
        content.setElement(value);
    }

    @Override
    public void applyParams(TextParams parent) {
        super.applyParams(parent);
        content.applyParams(parent);
    }

    @Override
    public void layout(LayoutMetrics dc, BoxNode parent) {
        super.layout(dc, parent);

        // The paint is copied before its text size is set, so the metrics' shared paint keeps its
        // own size.
        paint = new Paint(dc.getPaint());
        paint.setTextSize(state.maxSize);
        extraWidth = dc.getAxisOffset(paint);

        content.layout(dc, this);
        // The bounds are a copy, so padding them leaves the content's bounds as they were.
        final RectF r = bounds = new RectF(content.getBounds());
        padBounds(dc, r, state.bold);
    }

    @Override
    public void collectNodes(List allBoxes) {
        // Only the content's nodes are added; the carry box itself is not.
        content.collectNodes(allBoxes);
    }

    /**
     * Paints on a Canvas
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (debugBounds) {
            // Prepare the debug paint
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(1f);
                debugPaint.setColor(0xFF8080FF);
            }
        }
        // Paint the content
        content.draw(canvas);
    }

    @Override
    public String toString() {
        return "MSCarry [data=" + content + "]";
    }
}
