package parser;

import calc.CalcException;

/** A line that does not parse: the message and the offset in the text where parsing stopped. */
public class SyntaxException extends CalcException {
    private final int position;

    public SyntaxException(String message, int position) {
        super(message + " at " + position);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
