/*
 * Lays out a horizontal row of CarryBox columns and tracks a decimal position, counted in columns,
 * that lets the row line up with another CarriesBox. setColumns must come first: it fills each
 * column's missing direction and strikes from the shared attributes, and every later method walks
 * the columns list. positionRows stores the offset that setContext and measure subtract when they
 * compute decimalPosition, so it has to run before them. layout packs the columns edge to edge for
 * a first extent. arrange later places each column by its compass direction, excess width and gap,
 * and recomputes bounds. draw then translates to each column's offsetX and offsetY.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A box that lays out a row of carry columns.
 */
public class CarriesBox extends LayoutContainer {

    /**
     * Shared attributes for the whole row: default direction and strikes for columns, the indent
     * read by positionRows and the sizeRatio set in applyParams.
     */
    protected DefaultAttributes atom;

    /**
     * The columns of this array.
     */
    protected List columns;

    /**
     * Per-column widths from the last arrange call, stored as given.
     */
    protected List columnWidths;

    /**
     * Gap from the last arrange call, added after every column there.
     */
    protected float columnGap;

    /**
     * The decimal position, in columns.
     */
    private int decimalPosition;

    /**
     * The indent plus the row offset passed to positionRows.
     */
    private int offset;


    public CarriesBox(DefaultAttributes atom) {
        super(atom);
        this.atom = atom;
    }

    /**
     * Sets the decimal position for the given column alignment.
     */
    @Override
    public void setContext(AtomOptions.ColumnAlign align) {
        // The position is counted from -offset. left puts it after the last column, center at the
        // rounded-up half, and right and decimalpoint at the start. With offset 2 and 5 columns:
        // left gives 3, center gives -2 + 3 = 1, right gives -2.
        switch (align) {
            case left:
                decimalPosition = -offset + columns.size();
                break;
            case center:
                decimalPosition = -offset + (columns.size() + 1) / 2;
                break;
            case right:
                decimalPosition = -offset;
                break;
            case decimalpoint:
                decimalPosition = -offset;
        }
    }

    /**
     * Adjusts this array to line up the content of this array
     * with another array's decimal point position.
     */
    @Override
    public void setScript(CarriesBox script) {
        if (script != null) {
            // Columns after this row's decimal position, minus the script's columns after its own
            // (height minus ascent), so this column i lines up with script column i -
            // displacement. Example: 5 columns with position 3 leave 2; a 4-column script with
            // ascent 1 leaves 3; displacement is -1.
            int displacement = columns.size() - decimalPosition;
            displacement -= (script.getHeight() - script.getAscent());
            List scriptWidths = script.getColumns();
            // The bounds keep i inside this row and i - displacement inside 0 to script height -
            // 1, so only overlapping columns are touched. With the example above, i runs 0 to 2
            // against script columns 1 to 3; no overlap means no iterations.
            for (int i = Math.max(0, displacement); i < Math.min(columns.size(), script.getHeight() + displacement); i++) {
                CarryBox scriptColumn = ((CarryBox) scriptWidths.get(i - displacement));
                CarryBox content = ((CarryBox) columns.get(i));
                content.getContent().applyStyle(scriptColumn, 0);
            }
        }
    }

    @Override
    public int getHeight() {
        return columns.size();
    }

    @Override
    public int getAscent() {
        return decimalPosition;
    }

    @Override
    public List getColumnWidths() {
        // columns are all of zero width
        List result = Collections.nCopies(columns.size(), 0.0f);
        // Collections.nCopies gives an immutable list with one 0.0f per column; an empty row gives
        // an empty list.
        return result;
    }

    /**
     * Before offsetX is set, NE moves right by excess minus the column width and N by half that.
     * Afterwards NW advances by the excess, NE by the width and N by half of excess plus width, so
     * each of the three advances by the excess, then by the gap. Example: excess 10, width 4, N
     * starts the column 3 in and moves 3 + 7 = 10.
     */
    @Override
    public void arrange(List excessWidth, float gap, AtomOptions.HorizontalAlign align) {
        // excessWidth must hold one Float per column in column order; a shorter list fails at get.
        columnWidths = excessWidth;
        columnGap = gap;
        float columnPos = 0;
        // Bounds are rebuilt as the union of each column's bounds shifted by its offsetX,
        // replacing what layout computed.
        bounds = new RectF();
        for (int i = 0; i < columns.size(); i++) {
            CarryBox col = (CarryBox) columns.get(i);
            RectF colBounds = col.getBounds();
            // The column's right edge serves as its width here; a direction outside the three
            // cases adds only the gap.
            float colWidth = colBounds.right;
            float excess = ((Float) excessWidth.get(i)).floatValue();
            StyleAttributes.Compass dir = col.attributes.direction;

            switch (dir) {
                case NW:
                    // left aligned cell, nothing to do now
                    break;
                case NE:
                    // right aligned cell
                    columnPos += (excess - colWidth);
                    break;
                case N:
                    // center aligned cell
                    columnPos += (excess - colWidth) / 2;
                    break;
            }

            col.offsetX = columnPos;
            col.offsetY = 0;

            switch (dir) {
                case NW:
                    // left aligned cell
                    columnPos += excess;
                    break;
                case NE:
                    // right aligned cell
                    columnPos += colWidth;
                    break;
                case N:
                    // center aligned cell
                    columnPos += (excess + colWidth) / 2;
                    break;
            }
            columnPos += gap;
            RectF cb = new RectF(colBounds);
            cb.offset(col.offsetX, 0);
            bounds.union(cb);
        }
    }

    @Override
    public void positionRows(int rows) {
        // setContext and measure read this, so it must be set before them for the indent and row
        // count to count.
        offset = atom.indent + rows;
    }


    /**
     * With decimalpoint alignment this replaces the value setContext gave (-offset) by adding
     * spanRight; other alignments keep setContext's value.
     */
    @Override
    public void measure(AtomOptions.ColumnAlign align, int spanLeft, int spanRight) {
        // we're not interested except in decimal points
        if (align == AtomOptions.ColumnAlign.decimalpoint)
            decimalPosition = -offset + spanRight;
    }


    /**
     * Only null direction and strikes are filled, so values set on a column win; each column's
     * attributes object is changed in place.
     */
    protected void inheritDimensions() {
        for (int i = 0; i < columns.size(); i++) {
            CarryBox col = (CarryBox) columns.get(i);
            StyleAttributes cell = col.attributes;
            if (cell.direction == null)
                cell.direction = atom.direction;
            if (cell.strikes == null)
                cell.strikes = atom.strikes;
        }
    }


    @Override
    public StyleAttributes getSource() {
        return atom;
    }

    /**
     * Content columns to be laid out.
     */
    public List<CarryBox> getColumns() {
        return columns;
    }

    /**
     * Kept by reference; every element must be a CarryBox, since each method here casts them.
     */
    public void setColumns(List columns) {
        this.columns = columns;
        inheritDimensions();
    }


    /**
     * The parent gets a copy of ts; the columns instead get parameters derived from this box's
     * state after its scale is set to sizeRatio.
     */
    @Override
    public void applyParams(TextParams ts) {
        super.applyParams(ts.copy2());
        state.scale = atom.sizeRatio;
        ts = state.withStyle(false, 1);
        for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
            CarryBox col = (CarryBox) iter.next();
            ((BoxNode) col).applyParams(ts);
        }
    }

    @Override
    public void layout(LayoutMetrics fm, BoxNode context) {
        super.layout(fm, context);

        // A copy of the metrics paint, so later changes stay local to this box.
        paint = new Paint(fm.getPaint());

        // determine the bounds of the columns in this Box
        for (Iterator i = columns.iterator(); i.hasNext(); ) {
            CarryBox col = (CarryBox) i.next();
            col.layout(fm, this);
        }

        // now lay out in row
        bounds = new RectF();
        for (Iterator i = columns.iterator(); i.hasNext(); ) {
            BoxNode col = (BoxNode) i.next();
            RectF colBounds = new RectF(col.getBounds());
            // Columns are packed with no gaps here; arrange recomputes bounds with gaps and
            // excess widths.
            colBounds.offset(bounds.right - colBounds.left, 0);
            bounds.union(colBounds);
        }

        padBounds(fm, bounds, state.bold);
    }

    @Override
    public void collectNodes(List output) {
        // recurse through the children
        for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
            CarryBox col = (CarryBox) iter.next();
            col.collectNodes(output);
        }
    }

    protected static boolean debugDraw = false;
    protected static Paint debugPaint;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (debugDraw && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(1);
            debugPaint.setColor(0xFF80FF80);
        }

        // Each translate is undone after its column is drawn, so every offset stays relative to
        // this box's origin.
        for (int i = 0; i < columns.size(); i++) {
            CarryBox col = (CarryBox) columns.get(i);
            // and children
            canvas.translate(col.offsetX, col.offsetY);
            col.draw(canvas);
            canvas.translate(-col.offsetX, -col.offsetY);
        }
    }

    @Override
    public String toString() {
        return "MSCarries [columns=" + columns + "]";
    }

}
