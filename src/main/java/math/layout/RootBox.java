/*
 * Draws a radical with an index on top of SqrtBox: the parent lays out the base and symbol, then
 * the index is laid out at a smaller style and lifted above the base. If the lifted index would
 * rise above the current top, its maximum size is scaled down and it is laid out again. A wide
 * index indents the whole box so it fits left of the symbol. setIndex must run before applyParams,
 * layout or draw, which use the index without checks.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

/**
 * A radical with an index, drawn as a root.
 */
public class RootBox extends SqrtBox {

    protected BoxNode index;

    public RootBox(Attributes atom) {
        super(atom);
    }

    public BoxNode getIndex() {
        return index;
    }

    public void setIndex(BoxNode index) {
        this.index = index;
    }

    @Override
    public void applyParams(TextParams ts) {
        super.applyParams(ts);
        TextParams ts2 = ts.withStyle(false, 2);
        index.applyParams(ts2);
    }

    @Override
    public void layout(LayoutMetrics fm, BoxNode context) {
        super.layout(fm, context);

        RectF baseBounds = base.getBounds();

        index.layout(fm, this);
        RectF iBounds = new RectF(index.getBounds());

        // Puts the index bottom 0.64 of baseHeight plus the stroke width above the base's bottom.
        float indexLift = baseBounds.bottom - baseHeight * 0.64f - strokeWidth - iBounds.bottom;
        if (iBounds.top + indexLift < bounds.top) {
            // shrink the index so that it fits above the root
            TextParams is = state.withStyle(false, 2);
            // Room between bounds.top and the lifted index bottom over the index height: a 20-high
            // index with 15 of room gets 0.75, then is laid out again and its lift recomputed.
            float shrinkRatio = (indexLift - bounds.top + iBounds.bottom) / iBounds.height();
            is.maxSize *= shrinkRatio;
            index.applyParams(is);
            index.layout(fm, this);
            iBounds = new RectF(index.getBounds());
            indexLift = baseBounds.bottom - baseHeight * 0.64f - strokeWidth - iBounds.bottom;
        }

        // The index is centred on 0.16 of baseHeight. An index wider than 0.52 of baseHeight, or
        // one that would start left of 0, indents the whole box instead; width 30 with baseHeight
        // 50 gives indent 4.
        float indexDef = baseHeight * 0.16f - iBounds.right / 2f;
        if (iBounds.width() > baseHeight * 0.52F) {
            indent = iBounds.width() - baseHeight * 0.52f;
            bounds.offset(indent, 0);
            indexDef = 0;
        } else if (indexDef < 0) {
            indent = -indexDef;
            bounds.offset(indent, 0);
            indexDef = 0;
        }
        // The base starts 0.7 of baseHeight past the indent, leaving room for the symbol.
        float baseDef = indent + baseHeight * 0.7F;
        base.offsetX = baseDef;
        index.offsetX = indexDef;
        index.offsetY = indexLift;

        iBounds.offset(indexDef, indexLift);
        bounds.union(iBounds);

        padBounds(fm, bounds, state.bold);

        // bounding boxes for the symbol and the line
        symbolBounds = new RectF(bounds.left, baseBounds.top, bounds.right, baseBounds.bottom);
        lineBounds = new RectF(bounds.left, bounds.top, baseDef, bounds.bottom);
    }

    @Override
    public void collectNodes(List output) {
        // Only boxes with a span emit nodes: the index, then the base, each bracketed by null
        // separators.
        if (span != null) {
            output.add(null);
            index.collectNodes(output);
            output.add(null);
            base.collectNodes(output);
            output.add(null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.translate(index.offsetX, index.offsetY);
        index.draw(canvas);
        canvas.translate(-index.offsetX, -index.offsetY);
    }

    @Override
    public String toString() {
        return "MRoot [index=" + index + ", base=" + base + "]";
    }

}
