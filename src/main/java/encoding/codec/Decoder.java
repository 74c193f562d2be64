/*
 * Element-level reader for a structured value, the counterpart of CompositeEncoder.
 * DecoderDefaults holds shared fallback bodies that implementations call, passing themselves as
 * the decoder.
 */
package encoding.codec;

import descriptors.Descriptor;
import intrinsics.Preconditions;
import reflect.field.Readable;

/**
 * Reads the elements of a structured value.
 */
public interface Decoder {

    void endStructure(Descriptor descriptor);

    long decodeLongElement(Descriptor descriptor, int index);

    String decodeStringElement(Descriptor descriptor, int index);

    public int decodeCollectionSize(Descriptor descriptor);

    int decodeIntElement(Descriptor descriptor, int index);

    boolean decodeNotNullMark();

    public abstract class DecoderDefaults  {

        public static int decodeElementIndex(Decoder decoder, Descriptor descriptor) {
            Preconditions.checkNotNullParameter(descriptor, "descriptor");
            return -1;
        }

        public static boolean decodeNotNullMark(Decoder decoder) {
            // No mark is read; AbstractDecoder's nullable path treats this false as a null
            // element.
            return false;
        }

        /**
         * Entry point for calls that leave arguments at their defaults; bit 8 in the mask means
         * the previous value is left out and null is passed instead.
         */
        public static Object decodeSerializableElementDefault(Decoder decoder, Descriptor descriptor, int index, Readable deserializer, Object previousValue, int mask, Object defaultsMarker) {
            // A non-null marker means a super call with default arguments, which is rejected.
            if (defaultsMarker != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: decodeSerializableElement");
            }
            // For example, mask 9 has bit 8 set (9 & 8 = 8), so null replaces previousValue; mask
            // 1 passes previousValue through.
            return decoder.decodeSerializableElement(descriptor, index, deserializer, (mask & 8) != 0 ? null : previousValue);
        }
    }

    public int decodeElementIndex(Descriptor descriptor);

    Object decodeSerializableElement(Descriptor descriptor, int index, Readable deserializer, Object previousValue);

    public Object decodeNullableSerializableElement(Descriptor descriptor, int index, Readable deserializer, Object previousValue);

}
