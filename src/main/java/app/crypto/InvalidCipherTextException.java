/*
 * Checked crypto error with a message, the one that Cipher.processBytes declares it may throw.
 */
package app.crypto;

public class InvalidCipherTextException extends CryptoException {
    public InvalidCipherTextException(String msg) { super(msg); }
}
