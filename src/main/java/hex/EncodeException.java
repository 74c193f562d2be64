/*
 * Unchecked wrapper that keeps its cause in its own field; the package-private constructor means
 * only hex classes create it.
 */
package hex;

public class EncodeException extends IllegalStateException 
{
    private Throwable cause;

    EncodeException(String msg, Throwable cause) 
    {
        super(msg);
        this.cause = cause;
    }

    public Throwable getCause() 
    {
        return cause;
    }
}
