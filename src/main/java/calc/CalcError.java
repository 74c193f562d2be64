/*
 * Unchecked failure with a message; as an Error it passes through handlers that catch Exception.
 */
package calc;

public class CalcError extends Error 
{
	public CalcError(String msg) 
	{
		super(msg);
	}
}
