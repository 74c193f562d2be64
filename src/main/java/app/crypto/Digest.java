/*
 * Hash contract: update feeds byte ranges, and doFinal writes the result into out starting at
 * outOff.
 */
package app.crypto;

public interface Digest {
    int getDigestSize();
    void update(final byte[] in, final int inOff, final int len);
    void reset();
    int doFinal(final byte[] out, final int outOff);
}
