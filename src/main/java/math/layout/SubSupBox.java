/*
 * Places a subscript and a superscript against the right edge of a base box. The scripts get
 * parameters from withStyle(false, 1) with bold set. layout lays out base, subscript and
 * superscript in that order, then drops the subscript and raises the superscript by the larger of
 * two candidate shifts, each optionally bounded by a length from the attributes. Bounds are the
 * union of the three placed boxes. For caret queries, a box whose span is not the root acts as one
 * unit: positions before span.end map to offset 0, and later ones to the right edge.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import xa.Length;

/**
 * A kernel box that draws a base with subscript and superscript.
 */
public class SubSupBox extends BoxNode {

    private SubSupAtom2 atom;
    private BoxNode base;
    private BoxNode subscript;
    private BoxNode superscript;
    private float gap;

    /**
     * The base, subscript and superscript start out null and must all be set before
     * applyParams, layout or draw, since those methods use them without checks.
     */
    public SubSupBox(SubSupAtom2 atom) {
        super(atom);
        this.atom = atom;
    }


    @Override
    public SubSupAtom2 getSource() {
        return atom;
    }


    public BoxNode getBase() {
        return base;
    }

    public BoxNode getSubscript() {
        return subscript;
    }

    public BoxNode getSuperscript() {
        return superscript;
    }

    public void setBase(BoxNode base) {
        this.base = base;
    }

    public void setSubscript(BoxNode subscript) {
        this.subscript = subscript;
    }

    public void setSuperscript(BoxNode superscript) {
        this.superscript = superscript;
    }

    @Override
    public void applyParams(TextParams ts) {
        super.applyParams(ts);
        // The base gets ts unchanged; both scripts share one derived object that is set bold
        // first.
        base.applyParams(ts);
        ts = ts.withStyle(false, 1);
        ts.bold = true;
        subscript.applyParams(ts);
        superscript.applyParams(ts);
    }

    @Override
    public void layout(LayoutMetrics fm, BoxNode context) {
        super.layout(fm, context);

        // determine first metrics
        paint = new Paint(fm.getPaint());
        paint.setTextSize(state.maxSize);
        // extraWidth holds the axis offset at this box's size and serves below as the reference
        // for both scripts.
        extraWidth = fm.getAxisOffset(paint);
        base.layout(fm, this);
        RectF baseBounds = base.getBounds();
        float rightEdge = baseBounds.right;

        subscript.layout(fm, this);
        float lsShift = fm.getAxisOffset(subscript.paint);
        superscript.layout(fm, this);
        float usShift = fm.getAxisOffset(superscript.paint);

        // set the subscript location
        RectF subBounds = new RectF(subscript.getBounds());
        // The drop is the larger of the axis minus the subscript top and the base bottom minus the
        // subscript's own axis; subDimension can only push it further down. Example: axis 5, sub
        // top -8, base bottom 4, sub axis 3 gives max(13, 1) = 13.
        float lsDepth = Math.max(extraWidth - subBounds.top, baseBounds.bottom - lsShift);
        Length subDim = atom.subDimension;
        if (subDim != null) {
            lsDepth = Math.max(lsDepth, fm.toPixels(subDim, paint));
        }
        subscript.offsetX = rightEdge;
        subscript.offsetY = lsDepth;
        subBounds.offset(rightEdge, lsDepth);

        // set the superscript location
        RectF supBounds = new RectF(superscript.getBounds());
        // The smaller y, which is higher, wins: the axis minus the superscript bottom, or the
        // shift that aligns the tops plus the superscript's axis. supDimension can only raise it
        // more.
        float usDepth = Math.min(extraWidth - supBounds.bottom, baseBounds.top - supBounds.top + usShift);
        Length supDim = atom.supDimension;
        if (supDim != null) {
            usDepth = Math.min(usDepth, fm.toPixels(supDim, paint));
        }
        superscript.offsetX = rightEdge;
        superscript.offsetY = usDepth;
        supBounds.offset(rightEdge, usDepth);

        // construct a bounding box for the entire shebang
        bounds = new RectF(baseBounds);
        bounds.union(subBounds);
        bounds.union(supBounds);
    }


    @Override
    public void collectNodes(List output) {
        // Only boxes with a span emit nodes: base, subscript and superscript separated by nulls,
        // then this box itself.
        if (span != null) {
            base.collectNodes(output);
            output.add(null);
            subscript.collectNodes(output);
            output.add(null);
            superscript.collectNodes(output);
            output.add(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.translate(base.offsetX, base.offsetY);
        base.draw(canvas);
        canvas.translate(-base.offsetX, -base.offsetY);

        canvas.translate(subscript.offsetX, subscript.offsetY);
        subscript.draw(canvas);
        canvas.translate(-subscript.offsetX, -subscript.offsetY);

        canvas.translate(superscript.offsetX, superscript.offsetY);
        superscript.draw(canvas);
        canvas.translate(-superscript.offsetX, -superscript.offsetY);
    }


    @Override
    public float getOffsetAt(int position) {
        // Root spans defer to BoxNode. Otherwise the low 12 bits of position are the character
        // index; the caret is at 0 before span.end or with no span, and at the right edge from
        // span.end on.
        if (span != null && span.root) return super.getOffsetAt(position);
        int charIndex = position & 0x0FFF;
        if (span == null || charIndex < span.end)
            return 0;
        else
            return bounds.right;
    }

    @Override
    public int getPositionAt(float offset) {
        if (span != null && span.root) return super.getPositionAt(offset);
        // The result packs span.start shifted 12 bits above span.end, with fixed high bits set;
        // start 2 and end 5 give low bits 0x2005. Otherwise -1.
        if (span != null && offset > bounds.right - gap)
            return 0x0A000000 | (span.start << 12) | span.end;
        else
            return -1;
    }

    @Override
    public int getEndIndexAt(float offset) {
        if (span != null && span.root) return super.getEndIndexAt(offset);
        // Non-root spans give the same packed position as getPositionAt.
        return getPositionAt(offset);
    }

    @Override
    public int getIndexAt(float horizontalCoordinate) {
        if (span != null && span.root) return super.getIndexAt(horizontalCoordinate);
        return getPositionAt(horizontalCoordinate);
    }

    @Override
    public String toString() {
        return "MSubSup [base=" + base + ", subscript=" + subscript + ", superscript=" + superscript + "]";
    }

}
