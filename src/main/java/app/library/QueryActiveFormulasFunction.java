package app.library;

import us.evveno.android.lib.FunctionDao;

/**
 * Stateless; one instance can be reused for every queryActiveFormulas call.
 */
public final class QueryActiveFormulasFunction implements y7.l_2 {
    @Override
    public final Object i(Object obj) {
        return FunctionDao.queryActiveFormulas((z1.b_2) obj);
    }
}
