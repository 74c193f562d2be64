/*
 * Holds the character constant used as the decimal point separator.
 */
package app.text;

public abstract class Symbols {
    public static final char DECIMAL_POINT = '.';
}
