/*
 * Concrete unchecked crypto error carrying a message, catchable as CryptoRuntimeException.
 */
package app.crypto;

public class DataLengthException extends CryptoRuntimeException {
    public DataLengthException(String msg) { super(msg); }
}
