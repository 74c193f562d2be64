/*
 * Checked exception thrown by the comparisons and by EmptyExpr, with an optional message and
 * cause.
 */
package calc;

public class CalcException extends Exception
{
	public CalcException() 
	{
		super();
	}

	public CalcException(String str) 
	{
		super(str);
	}

	public CalcException(String str, Throwable cause) 
	{
		super(str, cause);
	}
}
