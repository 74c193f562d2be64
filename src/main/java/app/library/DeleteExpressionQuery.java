/*
 * Room block that deletes the row with the captured id through ExpressionDao.deleteExpression and
 * yields the changed-row count.
 */
package app.library;

public final class DeleteExpressionQuery implements kotlin.jvm.functions.Function1 {
    public final long id;

    public DeleteExpressionQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.deleteExpression(this.id, (androidx.sqlite.SQLiteConnection) obj);
    }
}
