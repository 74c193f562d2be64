package math.layout;

/**
 * Both calls pass from each box down to its children.
 */
public interface Visitor {

    /**
     * Passes the text parameters down the box tree.
     */
    void applyParams(TextParams parent);

    /**
     * Computes the box's paint, bounds and child positions.
     */
    void layout(LayoutMetrics dc, BoxNode parent);

}
