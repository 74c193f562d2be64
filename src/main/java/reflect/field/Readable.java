package reflect.field;

/**
 * An object that can read fields.
 *
 */
public interface Readable {
    /**
     * Read the field data.
     *
     * @param field the source to read from
     * @return the field data
     */
    Object getFieldValue(kotlinx.serialization.encoding.Decoder field);

    /**
     * Get the descriptor of this {@code Readable}.
     *
     * @return the descriptor
     */
    kotlinx.serialization.descriptors.SerialDescriptor getDescriptor();
}
