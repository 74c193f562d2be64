package app.library;

/**
 * Has the same text fields as Expression, plus an int status.
 */
public class LibraryItem {
    public long id;
    public String name;
    public String expression;
    public String description;
    public String type;
    public long modified;
    public int status;
}
