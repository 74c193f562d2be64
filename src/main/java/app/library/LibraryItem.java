package app.library;

/**
 * Has the text fields of Expression with subscript in place of type, plus an int status.
 */
public class LibraryItem {
    public long id;
    public String name;
    public String subscript;
    public String expression;
    public String description;
    public long modified;
    public int status;
}
