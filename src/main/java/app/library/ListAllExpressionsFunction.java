/*
 * Stateless Room block that returns every expressions row through ExpressionDao.getAllExpressions.
 */
package app.library;

public final class ListAllExpressionsFunction implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.getAllExpressions((androidx.sqlite.SQLiteConnection) obj);
    }
}
