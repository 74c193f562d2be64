/*
 * Places a superscript at the right edge of a base box. The superscript gets parameters from
 * withStyle(false, 1) with bold set. layout lays out the base, then the superscript, and raises
 * the superscript by the higher of two candidate shifts, optionally bounded by shiftDimension.
 * Bounds are the union of both placed boxes. For non-root spans, the caret methods treat the box
 * as one unit.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import xa.Length;

/**
 * A kernel box that draws a base with superscript
 */
public class SupBox extends BoxNode {

    private SupAtom atom;
    private BoxNode base;
    private BoxNode superscript;
    private float gap;

    /**
     * The base and superscript start out null and must be set before applyParams, layout or
     * draw.
     */
    public SupBox(SupAtom atom) {
        super(atom);
        this.atom = atom;
    }

    @Override
    public SupAtom getSource() {
        return atom;
    }

    public BoxNode getBase() {
        return base;
    }

    public BoxNode getSuperscript() {
        return superscript;
    }

    public void setBase(BoxNode base) {
        this.base = base;
    }


    public void setSuperscript(BoxNode superscript) {
        this.superscript = superscript;
    }

    @Override
    public void applyParams(TextParams ts) {
        super.applyParams(ts);
        // The base gets ts unchanged; the superscript gets the derived, bold parameters.
        base.applyParams(ts);
        ts = ts.withStyle(false, 1);
        ts.bold = true;
        superscript.applyParams(ts);
    }

    @Override
    public void layout(LayoutMetrics fm, BoxNode context) {
        super.layout(fm, context);

        // determine first metrics
        paint = new Paint(fm.getPaint());
        paint.setTextSize(state.maxSize);
        // extraWidth holds the axis offset at this box's size, the reference for the superscript's
        // shift.
        extraWidth = fm.getAxisOffset(paint);
        base.layout(fm, this);
        RectF baseBounds = base.getBounds();
        float rightEdge = baseBounds.right;

        superscript.layout(fm, this);
        float usShift = fm.getAxisOffset(superscript.paint);

        // set the superscript location
        RectF supBounds = new RectF(superscript.getBounds());
        // The smaller y, which is higher, wins. Example: axis 5, sup bottom 2, base top -12, sup
        // top -7, sup axis 3 gives min(3, -12 + 7 + 3) = -2. shiftDimension can only raise it
        // more.
        float usDepth = Math.min(extraWidth - supBounds.bottom, baseBounds.top - supBounds.top + usShift);
        Length shiftDim = atom.shiftDimension;
        if (shiftDim != null) {
            usDepth = Math.min(usDepth, fm.toPixels(shiftDim, paint));
        }
        superscript.offsetX = rightEdge;
        superscript.offsetY = usDepth;
        supBounds.offset(rightEdge, usDepth);

        // construct a bounding box for the entire shebang
        bounds = new RectF(baseBounds);
        bounds.union(supBounds);
    }


    @Override
    public void collectNodes(List output) {
        // Only boxes with a span emit nodes: the base, a null separator, the superscript, then
        // this box itself.
        if (span != null) {
            base.collectNodes(output);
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

        canvas.translate(superscript.offsetX, superscript.offsetY);
        superscript.draw(canvas);
        canvas.translate(-superscript.offsetX, -superscript.offsetY);
    }


    /**
     * Root spans defer to BoxNode. Otherwise the low 12 bits of position are the character index;
     * from span.end on the caret is at the right edge, and in any other case at 0.
     */
    @Override
    public float getOffsetAt(int position) {
        if (span != null) {
            if (span.root) return super.getOffsetAt(position);
            int charIndex = position & 0x0FFF;
            if (charIndex >= span.end) {
                return bounds.right;
            }
        }
        return 0;
    }


    /**
     * Past bounds.right minus gap, returns span.start shifted 12 bits above span.end with fixed
     * high bits set; otherwise, or with no span, -1.
     */
    @Override
    public int getPositionAt(float offset) {
        if (span != null) {
            if (span.root) return super.getPositionAt(offset);
            if (offset > bounds.right - gap)
                return 0x0A000000 | (span.start << 12) | span.end;
        }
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
        return "MSup [base=" + base + ", superscript=" + superscript + "]";
    }
}
