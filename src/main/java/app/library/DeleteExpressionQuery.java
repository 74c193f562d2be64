package app.library;

/**
 * Fixes the id at construction; the result is the Integer from deleteExpression.
 */
public final class DeleteExpressionQuery implements y7.l_2 {
    public final long id;

    public DeleteExpressionQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object i(Object obj) {
        return ExpressionDao.deleteExpression(this.id, (z1.b_2) obj);
    }
}
