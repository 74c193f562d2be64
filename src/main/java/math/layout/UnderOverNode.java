/*
 * Stacks an underscript below and an overscript above a base. applyParams gives the base the
 * incoming state and gives each script a bold state from withStyle. layout lays out all three
 * children and shifts the scripts so they touch the base and line up by the element's alignment.
 * draw translates into each child's offset. All three children must be set before applyParams,
 * layout or draw runs.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Layout node for an element with a base, an underscript and an overscript.
 */
public class UnderOverNode extends BoxNode {
    private UnderOverElement element;
    private BoxNode base;
    private BoxNode underscript;
    private BoxNode overscript;

    public UnderOverNode(UnderOverElement source) {
        super(source);
        this.element = source;
    }

    @Override
    public UnderOverElement getSource() {
        return element;
    }

    public BoxNode getBase() {
        return base;
    }

    public BoxNode getOverscript() {
        return overscript;
    }

    public BoxNode getUnderscript() {
        return underscript;
    }

    public void setBase(BoxNode base) {
        this.base = base;
    }

    public void setOverscript(BoxNode overscript) {
        this.overscript = overscript;
    }

    public void setUnderscript(BoxNode underscript) {
        this.underscript = underscript;
    }

    @Override
    public void applyParams(TextParams state) {
        super.applyParams(state);

        base.applyParams(state);

        // Each script's style argument is 1 when the matching under or over flag is false and 0
        // when it is true.
        TextParams scriptState = state.withStyle(false, !element.under ? 1 : 0);
        scriptState.bold = true;
        underscript.applyParams(scriptState);

        scriptState = state.withStyle(false, !element.over ? 1 : 0);
        scriptState.bold = true;
        overscript.applyParams(scriptState);
    }

    @Override
    public void layout(LayoutMetrics metrics, BoxNode parent) {
        super.layout(metrics, parent);
        paint = new Paint(metrics.getPaint());
        paint.setTextSize(state.maxSize);
        extraWidth = metrics.getAxisOffset(paint);
        base.layout(metrics, this);
        RectF baseBounds = base.getBounds();

        underscript.layout(metrics, this);
        overscript.layout(metrics, this);

        float dy = 0, dx = 0;

        // This local shadows the bounds field and holds the underscript's rect while it is moved.
        RectF bounds = new RectF(underscript.getBounds());
        // The underscript's top meets the base's bottom: a base bottom of 4 and a script top of
        // -10 give a shift of 14.
        dy = baseBounds.bottom - bounds.top;

        // Center alignment matches midpoints: with a base center of 20 and a script center of 6,
        // dx is 14.
        switch (element.alignment) {
        case Left:
            dx = baseBounds.left - bounds.left;
            break;
        case Right:
            dx = baseBounds.right - bounds.right;
            break;
        case Center:
            dx = baseBounds.centerX() - bounds.centerX();
            break;
        }
        underscript.offsetX = dx;
        underscript.offsetY = dy;

        bounds.offset(dx, dy);

        RectF uo = new RectF(overscript.getBounds());
        // The overscript's bottom meets the base's top.
        dy = baseBounds.top - uo.bottom;

        switch (element.alignment) {
        case Left:
            dx = baseBounds.left - uo.left;
            break;
        case Right:
            dx = baseBounds.right - uo.right;
            break;
        case Center:
            dx = baseBounds.centerX() - uo.centerX();
            break;
        }
        overscript.offsetX = dx;
        overscript.offsetY = dy;

        uo.offset(dx, dy);

        // The base keeps its own offset; this node's bounds are the union of the base and both
        // shifted scripts, then padded.
        this.bounds = new RectF(baseBounds);
        this.bounds.union(bounds);
        this.bounds.union(uo);
        padBounds(metrics, this.bounds, state.bold);
    }

    @Override
    public void collectNodes(List nodes) {
        // Without a span nothing is collected; otherwise the base's, underscript's and
        // overscript's nodes are each followed by a null marker.
        if (span != null) {
            base.collectNodes(nodes);
            nodes.add(null);
            underscript.collectNodes(nodes);
            nodes.add(null);
            overscript.collectNodes(nodes);
            nodes.add(null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.translate(base.offsetX, base.offsetY);
        base.draw(canvas);
        canvas.translate(-base.offsetX, -base.offsetY);
        canvas.translate(underscript.offsetX, underscript.offsetY);
        underscript.draw(canvas);
        canvas.translate(-underscript.offsetX, -underscript.offsetY);
        canvas.translate(overscript.offsetX, overscript.offsetY);
        overscript.draw(canvas);
        canvas.translate(-overscript.offsetX, -overscript.offsetY);
    }

    public String toString() {
        return "MUnderOver [base=" + base + ", underscript=" + underscript + ", overscript=" + overscript + "]";
    }

}
