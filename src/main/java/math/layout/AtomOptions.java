/*
 * Bundles option defaults that the constructor sets: baseline font alignment, decimal-point column
 * alignment, right horizontal alignment and the default math space.
 */
package math.layout;

import xa.MathSpace;

public class AtomOptions extends Attributes {
	

	public static enum ColumnAlign {
		left, center, right, decimalpoint
	}

	public static enum HorizontalAlign {
		left, center, right
	}

	public TableAttributes.AlignSpec fontSpec;

	public ColumnAlign columnAlign;

	public HorizontalAlign horizontalAlign;

	public MathSpace unitSpec;

	public AtomOptions() {
		fontSpec = new TableAttributes.AlignSpec(TableAttributes.VerticalAlign.baseline);
		columnAlign = ColumnAlign.decimalpoint;
		horizontalAlign = HorizontalAlign.right;
		unitSpec = MathSpace.DEFAULT;
	}

}
