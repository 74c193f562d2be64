package app.library;

import y7.l_2;
import z1.b_2;

/**
 * Binds a name that is passed as the type filter to ExpressionDao.getSummariesByType.
 */
public final class NamedFunctionMapper
implements l_2 {
    public NamedFunctionMapper(String s) {
        name = s;
    }

    @Override
    public final Object i(Object b) {
        return ExpressionDao.getSummariesByType(name, (b_2)b);
    }

    public final String name;
}
