/*
 * Parses and holds a MathML length as a float value with a unit, both fixed at construction. The
 * string constructor tries the named spaces (optionally prefixed "negative") first, then
 * "infinity", then splits a leading number from a trailing unit.
 */
package xa;

/**
 * An immutable MathML length: a value and a unit. Named spaces become em and "infinity" becomes
 * an infinite em.
 */
public class Length {

    public enum LengthUnit {cm, em, ex, in, mm, pc, pt, px, dp, sp, percent}

    private static final String[] NAMED_SPACES = {"veryverythinmathspace", "verythinmathspace",
            "thinmathspace", "mediummathspace", "thickmathspace", "verythickmathspace",
            "veryverythickmathspace"};

    public static final Length ZERO = new Length(0, LengthUnit.px);

    public static final Length DEFAULT = ZERO;

    private final float value;
    private final LengthUnit unit;

    public Length(float value, LengthUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public Length(String spec) {
        String s = spec.trim();
        boolean negative = s.startsWith("negative");
        String name = negative ? s.substring(8) : s;
        for (int i = 0; i < NAMED_SPACES.length; i++) {
            if (NAMED_SPACES[i].equals(name)) {
                // Each named space is its index plus one, in eighteenths of an em, so
                // "thinmathspace" (index 2) gives 3/18 em and "negativethinmathspace" gives -3/18
                // em.
                value = (negative ? -(i + 1) : i + 1) / 18f;
                unit = LengthUnit.em;
                return;
            }
        }
        if (s.equals("infinity")) {
            value = Float.POSITIVE_INFINITY;
            unit = LengthUnit.em;
            return;
        }
        int end = s.length();
        while (end > 0 && !Character.isDigit(s.charAt(end - 1)) && s.charAt(end - 1) != '.') end--;
        String u = s.substring(end).trim();
        value = end == 0 ? 0 : Float.parseFloat(s.substring(0, end));
        // An empty unit means px and "%" means percent; any other text must match a LengthUnit
        // name exactly, or valueOf throws IllegalArgumentException.
        unit = u.isEmpty() ? LengthUnit.px : u.equals("%") ? LengthUnit.percent : LengthUnit.valueOf(u);
    }

    public float getValue() {
        return value;
    }

    public LengthUnit getUnit() {
        return unit;
    }
}
