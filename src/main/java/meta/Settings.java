package meta;

/** Flags of a unary operator node as written. */
public class Settings extends Annotation {
    public boolean exact;
}
