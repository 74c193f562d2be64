/*
 * Captures an id so ExpressionDao.getExpressionById can run later on a supplied connection,
 * yielding the row or null.
 */
package app.library;

public final class ExpressionByIdQuery implements kotlin.jvm.functions.Function1 {
    public final long id;

    public ExpressionByIdQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.getExpressionById(this.id, (androidx.sqlite.SQLiteConnection) obj);
    }
}
