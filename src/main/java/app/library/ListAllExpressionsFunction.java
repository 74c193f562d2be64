package app.library;

/**
 * Stateless, so one instance can serve every call; it yields all expression rows.
 */
public final class ListAllExpressionsFunction implements y7.l_2 {
    @Override
    public final Object i(Object obj) {
        return ExpressionDao.getAllExpressions((z1.b_2) obj);
    }
}
