package math.layout;

/**
 * A row element carrying a spacing value.
 * 
 */
public class SpaceNode extends RowElement
{
	/**
	 * Starts at zero. The field is public and has no range check.
	 */
	public int spacing = 0;
}
