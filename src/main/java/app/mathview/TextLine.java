package app.mathview;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import editing.IndexRange;
import math.layout.Attributes;
import math.layout.BoxNode;
import math.layout.LayoutMetrics;
import math.layout.RowBox2;

/** One visual line of a LineLayout: boxes placed left to right on a common baseline. */
public class TextLine extends BoxNode {
    /** The boxes placed on this line. */
    public List nodes = new ArrayList();
    /** The nodes with a span inside those boxes, in order. */
    public List allNodes = new ArrayList();

    public TextLine(String name) {
        super(new Attributes());
        this.elementName = name;
        this.bounds = new RectF();
    }

    /** Appends a laid-out box at the right edge. */
    public void add(BoxNode node, LayoutMetrics metrics) {
        RectF cb = new RectF(node.getBounds());
        // the rows split over the line move with their first child, so their spans map onto it
        float dx = bounds.right - cb.left - node.getAbsoluteX(), dy = -node.getAbsoluteY();
        for (BoxNode c = node, p = node.getParent(), up; p instanceof RowBox2 && ((RowBox2) p).getChildren().indexOf(c) == 0; c = p, p = up) {
            up = p.getParent();
            p.setOffsetX(p.getAbsoluteX() + dx);
            p.setOffsetY(p.getAbsoluteY() + dy);
            p.setParent(this);
        }
        node.setOffsetX(bounds.right - cb.left);
        node.setOffsetY(0);
        node.setParent(this);
        cb.offset(bounds.right - cb.left, 0);
        bounds.union(cb);
        nodes.add(node);
        node.collectNodes(allNodes);
    }

    /** Switches the placeholder nodes of the line between their normal and their active colour. */
    public void toggleHighlight() {
        for (Object o : allNodes) {
            BoxNode node = (BoxNode) o;
            // null entries mark where the nodes of a fraction, script or cell begin and end
            IndexRange span = node == null ? null : node.getSpan();
            if (span != null && span.highlighted) {
                if (node.getDisplayState() == ElementState.Normal) {
                    node.setDisplayState(ElementState.Active);
                } else if (node.getDisplayState() == ElementState.Active) {
                    node.setDisplayState(ElementState.Normal);
                }
            }
        }
    }

    @Override
    public void collectNodes(List list) {
        list.addAll(allNodes);
    }

    @Override
    public void draw(Canvas canvas) {
        for (Object o : nodes) {
            BoxNode node = (BoxNode) o;
            canvas.translate(node.getOffsetX(), node.getOffsetY());
            node.draw(canvas);
            canvas.translate(-node.getOffsetX(), -node.getOffsetY());
        }
    }

    @Override
    public Attributes getSource() {
        return null;
    }
}
