package app.library;

import y7.l_2;
import z1.b_2;

/**
 * Unfiltered counterpart: calls ExpressionDao.getAllSummaries and captures no state.
 */
public final class DefaultFunctionMapper
implements l_2 {
    @Override
    public final Object i(Object b) {
        return ExpressionDao.getAllSummaries((b_2)b);
    }
}
