package syntax;

/** The sign of a matrix product: plain, or with the conjugate transpose. */
public enum Notation {
    PLAIN("\u00f7"), CONJUGATE("/");

    private final String symbol;

    Notation(String symbol) {
        this.symbol = symbol;
    }

    public String symbol() {
        return symbol;
    }
}
