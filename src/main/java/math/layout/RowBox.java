package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.List;

/**
 * Table row box that places its cells side by side.
 */
public class RowBox extends BoxNode {

    /**
     * Turn on debugging of the row boundaries
     */
    protected static boolean debugBounds  = false;
    protected static Paint debugPaint;

    /**
     * Cells of the row.
     */
    protected List cells;

    /**
     * Column widths and gap of the last column layout.
     */
    protected List columnWidths;
    protected float columnGap;

    /**
     * Attributes of the row
     */
    protected CellAttributes2 attributes;

    public RowBox(CellAttributes2 attr) {
        super(attr);
        this.attributes = attr;
    }

    /**
     * A row is empty when all its cells are empty.
     */
    @Override
    public boolean isEmpty() {
        // A row without cells also counts as empty.
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            DataBox cell = (DataBox) it.next();
            if (!cell.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fill in the alignments of cells in this row that have none from the row attributes
     */
    protected void applyAlignments() {
        // Cell attributes are changed in place; values already set on a cell are kept.
        for (int i = 0; i < cells.size(); i++) {
            DataBox cell = (DataBox) cells.get(i);
            CellAttributes cellAttrs = cell.attributes;

            // If alignment is not set on cell but columnAlignment exists at that column index
            if (cellAttrs.alignment == null && attributes.horizontalAligns != null) {
                // horizontalAligns is read by cell index and needs an entry for every cell.
                cellAttrs.alignment = (TableAttributes.HorizontalAlign) attributes.horizontalAligns.get(i);
            }

            // If VerticalAlignment is not set on cell
            if (cellAttrs.verticalAlign == null) {
                // Copies the row value even when it is null.
                cellAttrs.verticalAlign = attributes.verticalAlign;
            }
        }
    }

    @Override
    public CellAttributes2 getSource() {
        return attributes;
    }

    public List<DataBox> getCells() {
        return cells;
    }

    /**
     * Places each cell inside its column according to the cell's horizontal alignment.
     */
    public void layoutCells(List widths, float interGap) {
        columnWidths = widths;
        columnGap = interGap;

        float columnStart = 0;
        for (int i = 0; i < cells.size(); i++) {
            DataBox cell = (DataBox) cells.get(i);
            // Every cell needs an alignment here, and widths needs one entry per cell in the same
            // order.
            final RectF rect = cell.getBounds();
            final float width = (Float) widths.get(i);

            // Shift to the aligned position inside the column
            switch (cell.attributes.alignment) {
                case left:
                    columnStart += -rect.left;
                    break;
                case right:
                    columnStart += width - rect.right;
                    break;
                case center:
                    float dx = width / 2;
                    dx -= rect.centerX();
                    columnStart += dx;
                    break;
                default:
                    break;
            }

            // Each alignment adds exactly the column width over both switches. Example: right
            // alignment, width 50, cell from 0 to 30: the start moves by 20 to place the cell,
            // then by 30 to the column end.
            cell.offsetX = columnStart;

            // Move on to the end of the column
            switch (cell.attributes.alignment) {
                case left:
                    columnStart += width + rect.left;
                    break;
                case right:
                    columnStart += rect.right;
                    break;
                case center:
                    columnStart += (width / 2) + rect.centerX();
                    break;
                default:
                    break;
            }

            // The gap follows every cell, including the last.
            columnStart += interGap;
        }
    }

    /**
     * Setting cells fills in missing cell alignments at once, changing the cells' attributes.
     */
    public void setCells(List value) {
        cells = value;
        applyAlignments();
    }

    @Override
    public void applyParams(TextParams parent) {
        super.applyParams(parent);

        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            DataBox cell = (DataBox) it.next();
            // Every cell gets the same parent parameters as the row.
            cell.applyParams(parent);
        }
    }

    @Override
    public void layout(LayoutMetrics dc, BoxNode parent) {
        super.layout(dc, parent);

        // A copy of the context paint; the row does not set a text size of its own.
        paint = new Paint(dc.getPaint());

        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            DataBox box = (DataBox) it.next();
            // All cells are laid out first, so their bounds are final before they are placed.
            box.layout(dc, this);
        }

        float maxX = 0f;
        bounds = new RectF();

        // Place the cells one after another
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            BoxNode bounded = (BoxNode) it.next();
            final RectF clip = new RectF(bounded.getBounds());

            // Moves each cell's left edge to the running width; any earlier vertical offset is
            // reset to zero.
            bounded.offsetX = -clip.left + maxX;
            bounded.offsetY = 0;
            // The bounds start empty, so the first union takes the first cell's rect as it is.
            clip.offset(-clip.left + bounds.right, 0);

            bounds.union(clip);
            // Example: cells 10 and 20 wide give offsets starting at 0 and 10 and a row 30 wide.
            maxX += clip.width();
        }

        // Bounds including padding
        final RectF r = bounds;
        // Padding is applied only after every cell has been placed.
        padBounds(dc, r, state.bold);
    }

    /**
     * Collects the nodes of all cells, with a null entry before each cell and after the last one
     */
    @Override
    public void collectNodes(List allBoxes) {
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            allBoxes.add(null);
            ((DataBox) it.next()).collectNodes(allBoxes);
        }
        // Example: two cells give null, the first cell's nodes, null, the second cell's nodes,
        // null.
        allBoxes.add(null);
    }

    /**
     * Paints on a Canvas
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (debugBounds) {
            RectF r = getBounds();
            // Paint the row bounds (debug)
            if (debugPaint == null) {
                // The debug paint is shared by all rows and created once, on first use.
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(1f);
                debugPaint.setColor(0xFF80FF80);
            }
            canvas.drawRect(r, debugPaint);
        }

        // Paint the cell content
        for (int j = 0; j < cells.size(); j++) {
            DataBox cell = (DataBox) cells.get(j);
            // Each cell is drawn at its offset and the translation is undone, so the next cell
            // starts from the row origin.
            canvas.translate(cell.offsetX, cell.offsetY);
            cell.draw(canvas);
            canvas.translate(-cell.offsetX, -cell.offsetY);
        }
    }

    @Override
    public String toString() {
        return "MTRow [rowAttrs=" + attributes + "]";
    }
}
