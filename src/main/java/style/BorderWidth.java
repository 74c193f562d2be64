package style;

import xa.Length;

/**
 * A MathML line thickness: a named weight, or a length when weight is null.
 */
public class BorderWidth {

    public enum LineWeight {Thin, Medium, Thick}

    public static final BorderWidth THIN = new BorderWidth(LineWeight.Thin);
    public static final BorderWidth MEDIUM = new BorderWidth(LineWeight.Medium);
    public static final BorderWidth THICK = new BorderWidth(LineWeight.Thick);
    public static final BorderWidth DEFAULT = MEDIUM;

    public final LineWeight weight;
    public final Length length;

    private BorderWidth(LineWeight weight) {
        this.weight = weight;
        this.length = null;
    }

    public BorderWidth(Length length) {
        this.weight = null;
        this.length = length;
    }
}
