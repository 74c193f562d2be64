package meta;

/** Flags of a binary operator node as written. */
public class Annotations extends Annotation {
    public boolean implicit, dotted, plusMode, conjugate, elementwise, transposed;
}
