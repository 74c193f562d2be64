package app.library;

/**
 * Binds dao and expression up front; the result is the Long from the dao's insert adapter.
 */
public final class InsertExpressionQuery implements y7.l_2 {
    public final ExpressionDao dao;
    public final Expression expression;

    public InsertExpressionQuery(ExpressionDao expressionDao, Expression expression) {
        this.dao = expressionDao;
        this.expression = expression;
    }

    @Override
    public final Object i(Object obj) {
        return ExpressionDao.insertExpression(this.dao, this.expression, (z1.b_2) obj);
    }
}
