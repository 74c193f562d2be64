/*
 * Base for the layout tree's nodes: each node keeps attributes read from its source, an offset
 * within its parent and bounds in its own coordinates. Callers run applyParams top-down first,
 * which stores the text state and fills unset colors on the source. Then layout records the parent
 * and, in subclasses, builds paint and bounds. Only after that can draw and the hit-testing
 * methods run; these map between an x coordinate and an integer position whose low 12 bits are
 * compared with span indices and whose higher bits carry flags.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;
import app.color.ArgbColor;
import editing.ElementInfo;
import editing.IndexRange;

/**
 * Abstract parent class for layout nodes. Layout nodes store their enclosing bounds, which are used for hit testing
 * and highlighting.
 */
public abstract class BoxNode implements Visitor {
    public enum ElementState {
        Normal,
        Active,
        Inactive,
        Invisible
    }

    protected float extraWidth;
    /**
     * Offset of this node's origin within its parent; parents translate the canvas by it before
     * drawing a child, and getAbsoluteX sums it up the chain.
     */
    protected float offsetX;
    protected float offsetY;

    protected BoxNode parent; // enclosing node
    protected TextParams state; // record font/style cascade

    /**
     * Bounds in this node's own coordinates, null until a subclass's layout assigns them; draw and
     * the hit-testing methods read them.
     */
    protected RectF bounds;
    protected Paint paint;
    protected ElementInfo info;
    protected ElementState displayState = ElementState.Normal;
    protected IndexRange span;
    protected String elementName;

    /**
     * Takes the element name, span and element info straight from the attribute fields text, font
     * and fontFamily.
     */
    public BoxNode(Attributes attributes) {
        elementName = attributes.text;
        span = attributes.font;
        info = attributes.fontFamily;
    }

    public void setBorderColor(ArgbColor border) {
        getSource().borderColor = border;
    }

    public void setParent(BoxNode parent) {
        this.parent = parent;
    }

    public void setDisplayState(ElementState displayState) {
        this.displayState = displayState;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /** Propagate text state top-down. */
    @Override
    public void applyParams(TextParams state) {
        this.state = state;

        // Colors set on the source win and only null ones take the cascaded value, so a later call
        // with another state leaves colors filled by an earlier call unchanged.
        Attributes attributes = getSource();

        if (attributes != null) {
            if (attributes.background == null) {
                attributes.background = state.background;
            }
            if (attributes.borderColor == null) {
                attributes.borderColor = state.borderColor;
            }
        }
    }

    /**
     * Base layout only records the parent; subclasses call it first and then set paint and bounds.
     */
    @Override
    public void layout(LayoutMetrics metrics, BoxNode parent) {
        this.parent = parent;
    }

    /** Pad bounds for bracketed spans or stretchy elements. */
    protected void padBounds(LayoutMetrics metrics, RectF bounds_, boolean bold) {
        // Bracketed spans take padding from metrics.getClipBounds(), otherwise stretchy elements
        // take metrics.getBounds(), and any other node keeps its bounds unchanged.
        Rect pad = null;
        if (span != null && span.bracketed) {
            pad = metrics.getClipBounds();
        }
        else if (info != null && info.stretchy) {
            pad = metrics.getBounds();
        }
        if (pad != null) {
            bounds_.left -= pad.left;
            bounds_.right += pad.right;
            // Bold text gets half the vertical padding by integer division: a pad top of 5 moves
            // the top up by 2, not 5.
            if (bold) {
                bounds_.top -= pad.top / 2;
                bounds_.bottom += pad.bottom / 2;
            }
            else {
                bounds_.top -= pad.top;
                bounds_.bottom += pad.bottom;
            }
        }
    }

    public abstract void collectNodes(List nodes);

    /**
     * Needs borderColor to be set, which applyParams supplies from the state when it is missing,
     * and needs paint to exist.
     */
    public void draw(Canvas canvas) {
        ArgbColor borderColor = getSource().borderColor;
        if (borderColor.getArgb() != 0) { // draw border if it is set
            paint.setColor(borderColor.getArgb());
            canvas.drawRect(bounds, paint);
        }

    }

    public abstract Attributes getSource();

    public RectF getBounds() {
        return bounds;
    }

    public ElementInfo getInfo() {
        return info;
    }

    public String getInfoName() {
        return info != null ? info.name : null;
    }

    public float getOffsetAt(int pos) {
        if (span == null) return Float.MIN_VALUE; // unclickable

        // An empty span has a single caret spot, the left edge when marked and the right edge
        // otherwise.
        if (span.start == span.end) {
            if (span.marked) {
                return bounds.left;
            }
            else {
                return bounds.right;
            }
        }

        // Only the low 12 bits of pos are the index: with span.start 3, a pos of 0x1000005 gives
        // 5, past the start, so the caret goes to the right edge.
        int depth = pos & 0x0FFF;
        return (depth > span.start) ? bounds.right : bounds.left;
    }

    public IndexRange getSpan() {
        return span;
    }

    public RectF getRect() {
        return bounds;
    }

    public String getElementName() {
        return elementName;
    }

    /**
     * Sums offsets up the parent chain. parent is set in layout, so the result holds only
     * after layout.
     */
    public float getAbsoluteX() {
        float absoluteX = offsetX;
        BoxNode ancestor = parent;
        while (ancestor != null) {
            absoluteX += ancestor.offsetX;
            ancestor = ancestor.parent;
        }
        return absoluteX;
    }

    public float getAbsoluteY() {
        float absoluteY = offsetY;
        BoxNode ancestor = parent;
        while (ancestor != null) {
            absoluteY += ancestor.offsetY;
            ancestor = ancestor.parent;
        }
        return absoluteY;
    }

    public BoxNode getParent() {
        return parent;
    }

    public int getPositionAt(float pos) {
        if (span == null) return -1; // unclickable

        // An empty span answers with span.end plus flag bits: span.code when it is set and x lies
        // left of center, else span.mirror when set, else 0x3000000.
        if (span.start == span.end) {
            if (span.code != 0 && pos < bounds.centerX()) return span.end
                                                                     | span.code;
            if (span.mirror != 0) return span.end | span.mirror;
            return span.end | 0x3000000;
        }
        else if (pos < bounds.centerX()) return span.start | 0x1000000;

        return span.end | 0x2000000;
    }

    public int getEndIndex() {
        return (span != null) ? span.end : -1;
    }

    /**
     * Ignores x and returns span.end, or -1 without a span; IdentifierNode overrides it with a
     * per-character test.
     */
    public int getIndexAt(float x) {
        return (span != null) ? span.end : -1;
    }

    public int getStartIndex() {
        return (span != null) ? span.start : -1;
    }

    public int getEndIndexAt(float x) {
        return (span != null) ? span.start : -1;
    }

    public ElementState getDisplayState() {
        return displayState;
    }

    public TextParams getState() {
        return state;
    }

    public RectF getOuterBounds() {
        return bounds;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isStretchy() {
        return info != null ? info.stretchy : false;
    }

    public boolean hasSpan() {
        return span == null ? false : true;
    }

    public boolean isBracketed() {
        return span == null ? false : span.bracketed;
    }

    public boolean isMovable() {
        return span == null ? false : span.movable;
    }

    public boolean isMultiChar() {
        return span == null ? false : span.multiChar;
    }

    public boolean isEmpty() {
        return false;
    }
}
