/*
 * Two spellings of pi, each read through text().
 */
package syntax;

/** How pi is written. */
public enum Glyphs {
    UNICODE("\u03c0"), PLAIN("pi");

    private final String text;

    Glyphs(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
