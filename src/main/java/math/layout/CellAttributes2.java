package math.layout;

import java.util.List;

/**
 * Internal attributes object specifying Cell specific values.
 */
public class CellAttributes2 extends Attributes
{
	/**
	 * When these fields are left null, Table.propagateAttributes fills them from the table's
	 * columnAligns and rowAligns.
	 */
	public TableAttributes.VerticalAlign verticalAlign;
	public List horizontalAligns;
}
