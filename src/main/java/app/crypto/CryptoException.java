/*
 * Checked base class for cryptographic errors, built from a message only.
 */
package app.crypto;

public abstract class CryptoException extends Exception {
    private Throwable cause;
    public CryptoException (String msg) { super(msg); }
    public Throwable getCause() { return cause; }
}
