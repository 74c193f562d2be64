/*
 * Encodes length bytes of data, starting at off, onto out and returns an int.
 */
package hex;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamEncoder
{
    public int encodeTo(byte[] data, int off, int length, OutputStream out) throws IOException;
}
