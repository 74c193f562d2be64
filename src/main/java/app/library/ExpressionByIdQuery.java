package app.library;

/**
 * Fixes the id at construction; the lookup yields null when no row matches.
 */
public final class ExpressionByIdQuery implements y7.l_2 {
    public final long id;

    public ExpressionByIdQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object i(Object obj) {
        return ExpressionDao.getExpressionById(this.id, (z1.b_2) obj);
    }
}
