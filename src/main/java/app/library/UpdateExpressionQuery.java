package app.library;

/**
 * Binds dao and expression now, so the update runs later with only the argument it receives.
 */
public final class UpdateExpressionQuery implements y7.l_2 {
    public final ExpressionDao dao;
    public final Expression expression;

    public UpdateExpressionQuery(ExpressionDao expressionDao, Expression expression) {
        this.dao = expressionDao;
        this.expression = expression;
    }

    @Override
    public final Object i(Object obj) {
        return ExpressionDao.updateExpression(this.dao, this.expression, (z1.b_2) obj);
    }
}
