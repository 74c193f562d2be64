/*
 * Element-level writer for a structured value, handed out by an encoder's beginStructure. Each
 * element goes in with its descriptor and index, nullable and non-nullable values take separate
 * calls, and endStructure closes the structure.
 */
package encoding.codec;

import descriptors.Descriptor;
import reflect.field.Writable;

/**
 * Writes the elements of a structured value.
 */
public interface CompositeEncoder {


    void endStructure(Descriptor descriptor);


    public boolean shouldEncodeElement(Descriptor descriptor, int index);


    void encodeIntElement(Descriptor descriptor, int index, int value);

    void encodeLongElement(Descriptor descriptor, int index, long value);

    void encodeStringElement(Descriptor descriptor, int index, String value);


    public void encodeNullableSerializableElement(Descriptor descriptor, int index, Writable serializer, Object value);

    public void encodeSerializableElement(Descriptor descriptor, int index, Writable serializer, Object value);

}
