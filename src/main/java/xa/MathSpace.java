/*
 * Holds a charspacing either as a caller-given length or as one of three shared named instances
 * whose length is null; callers check length for null to tell which.
 */
package xa;

/**
 * A MathML charspacing: a length, or a named kind when the length is null.
 */
public class MathSpace {

    public enum Kind {Loose, Medium, Tight}

    public static final Length DEFAULT_LENGTH = new Length(0.2f, Length.LengthUnit.em);

    public static final MathSpace LOOSE = new MathSpace(Kind.Loose);
    public static final MathSpace MEDIUM = new MathSpace(Kind.Medium);
    public static final MathSpace TIGHT = new MathSpace(Kind.Tight);
    public static final MathSpace DEFAULT = MEDIUM;

    public final Length length;
    public final Kind kind;

    private MathSpace(Kind kind) {
        this.length = null;
        this.kind = kind;
    }

    public MathSpace(Length length) {
        this.length = length;
        // A length-backed space still reports Medium, so kind alone does not show whether a space
        // is named.
        this.kind = Kind.Medium;
    }
}
