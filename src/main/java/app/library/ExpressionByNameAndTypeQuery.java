/*
 * Captures a name and a type for a deferred ExpressionDao.selectByNameAndType call, which yields
 * the first match, or null when nothing matches or either value is null.
 */
package app.library;

public final class ExpressionByNameAndTypeQuery implements kotlin.jvm.functions.Function1 {
    public final String name;
    public final String type;

    public ExpressionByNameAndTypeQuery(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.selectByNameAndType(this.name, this.type, (androidx.sqlite.SQLiteConnection) obj);
    }
}
