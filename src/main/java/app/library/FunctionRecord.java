/*
 * Plain mutable holder for one function entry; LibraryJsonExporter leaves out entries whose status
 * is 2.
 */
package app.library;

public class FunctionRecord {
    public long id;

    public String name;

    public String params;

    public String expression;

    public String description;

    public long updated;

    public int status;
}
