package meta;

/** How the derivative of a named function is written. */
public enum Notation {
    VERBOSE("\u2032"), COMPACT("'");

    private final String text;

    Notation(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
