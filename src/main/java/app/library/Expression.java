/*
 * Row of the expressions table; each field maps to the column of the same name, and id maps to
 * _id.
 */
package app.library;

public class Expression {
    public long id;
    public String name;
    public String expression;
    public String description;
    public long modified;
    public String type;
}
