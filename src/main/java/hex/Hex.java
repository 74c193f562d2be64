/*
 * Static helpers that run one shared HexEncoder over a byte range into an in-memory stream and
 * return the collected bytes; the int from encodeTo is ignored.
 */
package hex;

import java.io.ByteArrayOutputStream;

public abstract class Hex 
{
    private static final StreamEncoder encoder = new HexEncoder();

    public static byte[] encode(
        byte[]  data) 
    {
        return encode(data, 0, data.length);
    }

    public static byte[] encode(
        byte[]  data, 
        int     off, 
        int     length) 
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try 
        {
            encoder.encodeTo(data, off, length, bOut);
        }
        catch (Exception e)
        {
            // Any failure, checked or not, is rethrown as an unchecked EncodeException that keeps
            // the original as its cause.
            throw new EncodeException("exception encoding Hex string: " + e.getMessage(), e);
        }
        return bOut.toByteArray();
    }
}
