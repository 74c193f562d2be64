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
    void setFieldValue(w8.f_2 output, Object field);

    /**
     * Get the descriptor of this {@code Writable}.
     *
     * @return the descriptor
     */
    v8.d_2 getDescriptor();
}
