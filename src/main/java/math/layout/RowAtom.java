package math.layout;

/**
 * Attributes of a row container.
 */
public class RowAtom extends Attributes {

    /**
     * Rows are visible unless this is cleared.
     */
    public boolean visible = true;

}
