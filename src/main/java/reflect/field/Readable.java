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
    Object getFieldValue(w8.e_2 field);

    /**
     * Get the descriptor of this {@code Readable}.
     *
     * @return the descriptor
     */
    v8.d_2 getDescriptor();
}
