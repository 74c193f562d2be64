/*
 * Wraps one node with a ViewFlags symbol and an optional source position; the two-argument
 * constructor leaves the position null, so getAnnotation then returns null.
 */
package calc;

import base.SingleArgFunction;
import meta.Annotation;
import wb.ViewFlags;

public class Reference extends SingleArgFunction
{
	private ViewFlags symbol;
	private Annotation position;

	public Reference(Node node, ViewFlags symbol)
	{
		super(node);
		this.symbol = symbol;
	}

	public Reference(Node node, ViewFlags symbol, Annotation position)
	{
		super(node);
		this.symbol = symbol;
		this.position = position;
	}

    @Override
    public Annotation getAnnotation()
    {
        return position;
    }

    public ViewFlags getSymbol()
	{
		return symbol;
	}
}
