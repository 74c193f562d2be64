package reflect.field;

/**
 * An object whose fields can be written.
 *
 */
public interface Writable {
    /**
     * Write the field data.
     *
     * @param output the encoder to write to
     * @param field the data to write
     */
    void setFieldValue(kotlinx.serialization.encoding.Encoder output, Object field);

    /**
     * Get the descriptor of this {@code Writable}.
     *
     * @return the descriptor
     */
    kotlinx.serialization.descriptors.SerialDescriptor getDescriptor();
}
