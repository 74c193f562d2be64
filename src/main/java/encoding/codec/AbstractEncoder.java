/*
 * Encoder base where every element write first asks shouldEncodeElementDefault with the element's
 * descriptor and index. A false answer writes nothing for that element, and a true one falls
 * through to the matching single-value write that the subclass implements. Collections start as
 * plain structures with the size dropped, and the not-null mark defaults to writing nothing.
 */
package encoding.codec;

import descriptors.Descriptor;
import intrinsics.Preconditions;
import reflect.field.Writable;

/**
 * Base encoder that writes each element through the matching single-value write, but only for
 * elements accepted by {@link #shouldEncodeElementDefault}.
 */
public abstract class AbstractEncoder implements Encoder, CompositeEncoder {


    @Override
    public abstract void encodeInt(int value);


    @Override
    public abstract void encodeLong(long value);


    @Override
    public abstract void encodeString(String value);


    @Override
    public CompositeEncoder beginCollection(Descriptor descriptor, int collectionSize) {
        // collectionSize is not passed on; the shared default just begins a structure for the
        // descriptor.
        return Encoder.EncoderDefaults.beginCollection(this, descriptor, collectionSize);
    }

    @Override
    public void encodeNotNullMark() {
        Encoder.EncoderDefaults.encodeNotNullMark(this);
    }

    @Override
    public abstract void encodeSerializableValue(Writable serializer, Object value);

    @Override
    public void encodeNullableSerializableElement(Descriptor descriptor, int index, Writable serializer, Object value) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        Preconditions.checkNotNullParameter(serializer, "serializer");
        if (shouldEncodeElementDefault(descriptor, index)) {
            // Nullable elements go through encodeNullableSerializableValue, which may add a null
            // or not-null mark; the plain path below writes the value directly.
            encodeNullableSerializableValue(serializer, value);
        }
    }

    @Override
    public void encodeSerializableElement(Descriptor descriptor, int index, Writable serializer, Object value) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        Preconditions.checkNotNullParameter(serializer, "serializer");
        if (shouldEncodeElementDefault(descriptor, index)) {
            encodeSerializableValue(serializer, value);
        }
    }



    @Override
    public final void encodeIntElement(Descriptor descriptor, int index, int value) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        if (shouldEncodeElementDefault(descriptor, index)) encodeInt(value);
    }


    @Override
    public final void encodeLongElement(Descriptor descriptor, int index, long value) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        if (shouldEncodeElementDefault(descriptor, index)) encodeLong(value);
    }

    @Override
    public final void encodeStringElement(Descriptor descriptor, int index, String value) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        // String elements reject a null value even when the element would then be skipped.
        Preconditions.checkNotNullParameter(value, "value");
        if (shouldEncodeElementDefault(descriptor, index)) encodeString(value);
    }

    /**
     * Decides per element whether it is written; on false the element leaves nothing in the
     * output.
     */
    public abstract boolean shouldEncodeElementDefault(Descriptor descriptor, int index);

    /**
     * For non-nullable descriptors, a null becomes encodeNull and any other value is preceded by a
     * not-null mark; nullable descriptors write the value as it is.
     */
    public void encodeNullableSerializableValue(Writable serializer, Object value) {
        Encoder.EncoderDefaults.encodeSerializableValue(this, serializer, value);
    }

}
