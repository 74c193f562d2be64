package app.core;

import android.util.Base64;

/**
 * Base64 codec. encode(data, padding) writes the web-safe alphabet; the decoders take either alphabet,
 * with or without padding.
 */
public abstract class Base64Util {
    public static String encode(byte[] data, boolean padding) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | (padding ? 0 : Base64.NO_PADDING));
    }

    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws Base64DecodeException {
        try {
            return Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodeException(e.getMessage());
        }
    }

    public static byte[] decodeBytes(String text) throws Base64DecodeException {
        return decode(text);
    }
}
