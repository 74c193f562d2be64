/*
 * Holds a dao and an Expression so ExpressionDao.insertExpression can run inside performBlocking;
 * invoke yields the inserted row's id as a Long.
 */
package app.library;

public final class InsertExpressionQuery implements kotlin.jvm.functions.Function1 {
    public final ExpressionDao dao;
    public final Expression expression;

    public InsertExpressionQuery(ExpressionDao expressionDao, Expression expression) {
        this.dao = expressionDao;
        this.expression = expression;
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.insertExpression(this.dao, this.expression, (androidx.sqlite.SQLiteConnection) obj);
    }
}
