/*
 * Decoder base that turns every per-element read into the next single-value read. The descriptor
 * and index are only null-checked and are never used to pick a value, so elements must be asked
 * for in the order they were written. Subclasses supply the primitive and value reads, and the
 * nullable path consults the not-null mark before reading.
 */
package encoding.codec;

import descriptors.Descriptor;
import intrinsics.Preconditions;
import reflect.field.Readable;

/**
 * Base decoder that reads each element through the matching single-value read.
 */
public abstract class AbstractDecoder implements MessageField, Decoder {

    @Override
    public abstract int decodeInt();

    @Override
    public abstract long decodeLong();

    @Override
    public abstract String decodeString();

    @Override
    public boolean decodeNotNullMark() {
        // The shared default returns false, so unless this is overridden or nullability is
        // supported, a nullable element whose descriptor is not nullable decodes through
        // decodeNull.
        return Decoder.DecoderDefaults.decodeNotNullMark(this);
    }

    @Override
    public abstract Object decodeSerializableValue(Readable deserializer);

    @Override
    public int decodeElementIndex(Descriptor descriptor) {
        // The shared default returns -1 for every descriptor.
        return Decoder.DecoderDefaults.decodeElementIndex(this, descriptor);
    }

    @Override
    public Object decodeSerializableElement(Descriptor descriptor, int index, Readable deserializer, Object previousValue) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        Preconditions.checkNotNullParameter(deserializer, "deserializer");
        // The previous value is forwarded, but the implementation below drops it and reads a fresh
        // value.
        return decodeSerializableValueImpl(deserializer, previousValue);
    }

    @Override
    public final Object decodeNullableSerializableElement(Descriptor descriptor, int index, Readable deserializer, Object previousValue) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        Preconditions.checkNotNullParameter(deserializer, "deserializer");
        // A nullable descriptor or a decoder that supports nullability reads the value itself;
        // otherwise the not-null mark is read and, when it reports null, the result of decodeNull is
        // returned and the deserializer is not called.
        return deserializer.getDescriptor().isNullable()
                        || isNullabilitySupported()
                        || decodeNotNullMark()
                ? decodeSerializableValueImpl(deserializer, previousValue) : decodeNull();
    }

    /**
     * Overridable hook for element reads; this version ignores previousValue and defers to
     * decodeSerializableValue.
     */
    public Object decodeSerializableValueImpl(Readable deserializer, Object previousValue) {
        Preconditions.checkNotNullParameter(deserializer, "deserializer");
        return decodeSerializableValue(deserializer);
    }


    @Override
    public final int decodeIntElement(Descriptor descriptor, int index) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        return decodeInt();
    }


    @Override
    public final long decodeLongElement(Descriptor descriptor, int index) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        return decodeLong();
    }


    @Override
    public final String decodeStringElement(Descriptor descriptor, int index) {
        Preconditions.checkNotNullParameter(descriptor, "descriptor");
        return decodeString();
    }
}
