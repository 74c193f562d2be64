/*
 * List-row shape filled by ExpressionDao's summary queries, which always set status to 0.
 */
package app.library;

public class ExpressionSummary {
    public long id;
    public String name;
    public String description;
    public String type;
    public int status;
}
