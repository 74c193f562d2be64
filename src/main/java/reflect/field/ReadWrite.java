package reflect.field;

/**
 * An object that can read and write fields.
 *
 */
public interface ReadWrite extends Writable, Readable {
    /**
     * One descriptor serves both reading and writing.
     */
    @Override
    kotlinx.serialization.descriptors.SerialDescriptor getDescriptor();
}
