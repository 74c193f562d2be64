/*
 * Contract for a cipher that init sets up with a direction and parameters, then processes byte
 * ranges into new arrays.
 */
package app.crypto;

public interface Cipher {
    @SuppressWarnings("SameParameterValue")
    void init(boolean forEncryption, CipherParameters params);
    int getBlockSize();
    int getOutputSize();
    byte[] processBytes(byte[] in, int inOff, int len) throws InvalidCipherTextException;
}
