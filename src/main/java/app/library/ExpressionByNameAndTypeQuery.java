package app.library;

/**
 * Carries name and type, either of which may be null; the lookup returns at most one row.
 */
public final class ExpressionByNameAndTypeQuery implements y7.l_2 {
    public final String name;
    public final String type;

    public ExpressionByNameAndTypeQuery(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public final Object i(Object obj) {
        return ExpressionDao.selectByNameAndType(this.name, this.type, (z1.b_2) obj);
    }
}
