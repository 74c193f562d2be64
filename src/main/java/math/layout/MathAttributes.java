/*
 * Public style fields for a math node: base and script lengths, a break mode defaulting to Auto,
 * and a color.
 */
package math.layout;

import xa.Length;

public class MathAttributes extends StyledNode
{
	public Length baseStyle;
	public Length subscriptStyle;
	public Length superscriptStyle;
	public LayoutAttributes.BreakType positionMode = LayoutAttributes.BreakType.Auto;
	public Length color = Length.DEFAULT;
}
