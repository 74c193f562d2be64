/*
 * Row attributes with an offset that RowNode.positionRows adds in.
 */
package math.layout;

public class RowElement extends Attributes {

    public int offset;

    {
        offset = 0;
    }

}
