package encoding.codec;

import descriptors.Descriptor;
import intrinsics.Preconditions;
import reflect.field.Writable;

/**
 * Writes single values; structured values are written through a {@link CompositeEncoder}.
 */
public interface Encoder {

    abstract class EncoderDefaults {
        /**
         * The size is ignored; a collection opens the same composite encoder as a structure.
         */
        public static CompositeEncoder beginCollection(Encoder encoder, Descriptor descriptor, int collectionSize) {
            Preconditions.checkNotNullParameter(descriptor, "descriptor");
            return encoder.beginStructure(descriptor);
        }

        /**
         * Writes nothing, so formats without not-null marks need no override.
         */
        public static void encodeNotNullMark(Encoder encoder) {
        }

        /**
         * Writes a value that may be null. Unless the serializer's descriptor is nullable itself,
         * a null is written as a null mark and any other value is preceded by a not-null mark.
         */
        public static void encodeSerializableValue(Encoder encoder, Writable serializer, Object value) {
            Preconditions.checkNotNullParameter(serializer, "serializer");
            // A nullable descriptor handles null itself, so no marks are written around the value.
            if (serializer.getDescriptor().isNullable()) {
                encoder.encodeSerializableValue(serializer, value);
                return;
            } else if (value == null) {
                // Null is written as its own mark and the serializer is never called with null
                // here.
                encoder.encodeNull();
                return;
            } else {
                encoder.encodeNotNullMark();
                encoder.encodeSerializableValue(serializer, value);
            }
        }
    }


    public CompositeEncoder beginStructure(Descriptor descriptor);

    void encodeNull();

    void encodeDouble(double value);

    void encodeBoolean(boolean value);

    public CompositeEncoder beginCollection(Descriptor descriptor, int collectionSize);

    public void encodeNotNullMark();

    void encodeSerializableValue(Writable serializer, Object value);

    void encodeInt(int value);

    void encodeLong(long value);

    void encodeString(String value);
}
