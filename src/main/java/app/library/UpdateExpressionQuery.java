/*
 * Holds a dao and an Expression so ExpressionDao.updateExpression can run inside performBlocking;
 * invoke yields the number of rows changed as an Integer.
 */
package app.library;

public final class UpdateExpressionQuery implements kotlin.jvm.functions.Function1 {
    public final ExpressionDao dao;
    public final Expression expression;

    public UpdateExpressionQuery(ExpressionDao expressionDao, Expression expression) {
        this.dao = expressionDao;
        this.expression = expression;
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.updateExpression(this.dao, this.expression, (androidx.sqlite.SQLiteConnection) obj);
    }
}
