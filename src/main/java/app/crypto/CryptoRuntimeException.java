/*
 * Unchecked base class for cryptographic errors, built from a message only.
 */
package app.crypto;

public abstract class CryptoRuntimeException extends RuntimeException {
    public CryptoRuntimeException(String msg) { super(msg); }
}
