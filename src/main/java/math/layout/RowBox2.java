/*
 * Lays out child boxes left to right and draws them, acting as a tree branch over its children.
 * setChildren or setChild must run first; they also record whether every child is empty, which
 * isEmpty reports. applyParams passes attribute-adjusted parameters only to children without
 * state, and layout lays out only children without bounds. When any child is a stretchy operator,
 * the row is placed twice, with those operators stretched to the first pass's height. draw
 * translates to each child's offset in turn.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.tree.Branch;

/**
 * A container that lays out its children in a row.
 */
public class RowBox2 extends BoxNode implements Branch {

    protected RowAtom atom;
    protected Map attributes;
    protected List children;
    /**
     * True when every child reports isEmpty, including when there are none; refreshed only by
     * setChildren and setChild.
     */
    protected boolean simple;

    public RowBox2(RowAtom atom) {
        super(atom);
        this.atom = atom;
    }

    @Override
    public boolean isEmpty() {
        // if all of the atoms are empty, then so are we
        return simple;
    }

    /**
     * Aligns children atom boxes once their bounds have been calculated.
     */
    protected void layoutChildren(LayoutMetrics fm, boolean checkStretch) {
        // layout our elements inline
        bounds = new RectF();
        // Each child's offsetX puts its left edge at the running width, so a child whose bounds
        // start at -2 moves 2 further right. width then grows by the child's full width.
        float width = 0;
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            BoxNode child = (BoxNode) iter.next();
            RectF cb = new RectF(child.getBounds());
            float leftSide = cb.left;
            child.offsetX = width - leftSide;
            child.offsetY = 0;
            cb.offset(bounds.right - leftSide, 0);
            bounds.union(cb);
            width += cb.width();
        }

        // now redo the calculation with any delimeters stretched to the common height.
        if (checkStretch) {
            paint.setTextSize(state.maxSize);
            // Stretch targets are the first pass's top and bottom pulled 5% toward the baseline.
            // mid comes from the metrics' axis offset at this row's maximum size.
            float top = bounds.top * 0.95f;
            float bottom = bounds.bottom * 0.95f;
            float mid = fm.getAxisOffset(paint);

            // The placement is repeated because stretched operators report new bounds.
            bounds = new RectF();
            width = 0;
            for (Iterator iter = children.iterator(); iter.hasNext(); ) {
                BoxNode child = (BoxNode) iter.next();
                if (child instanceof OperatorAtom && ((OperatorAtom) child).isStretchy2()) {
                    ((OperatorAtom) child).stretchTo(top, bottom, mid);
                }
                RectF cb = new RectF(child.getBounds());
                float leftSide = cb.left;
                child.offsetX = width - leftSide;
                child.offsetY = 0;
                cb.offset(bounds.right - leftSide, 0);
                bounds.union(cb);
                width += cb.width();
            }
        }

        padBounds(fm, bounds, state.bold);
    }


    @Override
    public RowAtom getSource() {
        return atom;
    }


    public Map getAttributes() {
        return attributes;
    }

    /**
     * Kept by reference; every element must be a BoxNode.
     */
    public void setChildren(List children) {
        this.children = children;
        updateSimple();
    }

    public void setChild(BoxNode child) {
        // singletonList is immutable, so nothing can be added to this children list later.
        this.children = Collections.singletonList(child);
        updateSimple();
    }

    protected void updateSimple() {
        // if all of the atoms are empty, then so are we
        simple = true;
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            BoxNode atom = (BoxNode) iter.next();
            if (!atom.isEmpty()) {
                simple = false;
                break;
            }
        }
    }

    @Override
    public List getChildren() {
        return children;
    }

    @Override
    public void applyParams(TextParams ts) {
        super.applyParams(ts);
        // update the text parameters for any attribute values on this element
        ts = ts.withAttrs(atom);
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            BoxNode atom = (BoxNode) iter.next();
            // only children that have no text parameters yet
            if (atom.state == null)
                atom.applyParams(ts);
        }
    }

    /**
     * Children that already have bounds keep them. The loop also notes any stretchy operator, so
     * layoutChildren runs its second pass only when one exists.
     */
    @Override
    public void layout(LayoutMetrics fm, BoxNode context) {
        super.layout(fm, context);

        // layout all the children
        paint = new Paint(fm.getPaint());
        // Set here because layoutChildren reads the axis offset from this paint.
        paint.setTextSize(state.maxSize);
        boolean hasStretch = false;
        for (Iterator i = children.iterator(); i.hasNext(); ) {
            BoxNode child = (BoxNode) i.next();
            if (child.getBounds() == null)
                child.layout(fm, this);
            if (child instanceof OperatorAtom && ((OperatorAtom) child).isStretchy2()) {
                hasStretch = true;
            }
        }

        // and work out their positions
        layoutChildren(fm, hasStretch);
    }

    @Override
    public void collectNodes(List output) {
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            BoxNode child = (BoxNode) iter.next();
            child.collectNodes(output);
        }
    }

    protected static boolean debugDraw = false;
    protected static Paint debugPaint;

    @Override
    public void draw(Canvas canvas) {
        // In debug mode this box's bounds are outlined; for each child, its bounds and two lines
        // from its origin are drawn.
        super.draw(canvas);
        RectF box = getBounds();
        if (debugDraw) {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(0);
            }
            debugPaint.setColor(0xFFFF8080);
            canvas.drawRect(box, debugPaint);
        }

        // and children
        canvas.save();
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            BoxNode child = (BoxNode) iter.next();
            canvas.translate(child.offsetX, child.offsetY);
            if (debugDraw) {
                RectF cb = child.getBounds();
                debugPaint.setColor(0xFF80FF80);
                canvas.drawRect(cb, debugPaint);
                debugPaint.setColor(0xFF8080FF);
                canvas.drawLine(0, 0, 0, cb.top, debugPaint);
                canvas.drawLine(0, 0, cb.right, 0, debugPaint);
            }
            child.draw(canvas);
            canvas.translate(-child.offsetX, -child.offsetY);
        }
        canvas.restore();
    }

    @Override
    public String toString() {
        return "MRow [children=" + children + "]";
    }

}
