/*
 * Fixed operator strings for text output, each read through text(). The primes come in a plain
 * form and a symbol form.
 */
package support;

/** Operator glyphs used in text output. */
public enum Symbols {
    PLUS("+"), MINUS("-"), DOT("\u00b7"), MULTIPLY("*"), DEGREE("\u00b0"), EULER("e"),
    PRIME_PLAIN("'"), PRIME_SYMBOL("\u2032"), DOUBLE_PRIME_PLAIN("''"), DOUBLE_PRIME_SYMBOL("\u2033"),
    DERIVATIVE("d"), RANGE(".."), SLASH("/"), DIVIDE("\u00f7"), ANGLE("\u2220");

    private final String text;

    Symbols(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
