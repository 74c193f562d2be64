package expr2;

/** Exact unit roots. */
public class Surds {
    /** The imaginary unit, (-1)^(1/2). */
    public static final Exponent ONE = new Exponent(1, 2);
}
