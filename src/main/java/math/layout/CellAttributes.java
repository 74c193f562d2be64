/*
 * Table cell attributes; the alignments start null and the spans start at one cell.
 */
package math.layout;

public class CellAttributes extends Attributes {

    public TableAttributes.HorizontalAlign alignment;
    public TableAttributes.VerticalAlign verticalAlign;

    public int colSpan = 1;
    public int rowSpan = 1;
}
