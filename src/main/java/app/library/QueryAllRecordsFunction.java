package app.library;

import us.evveno.android.lib.FunctionDao;

/**
 * Stateless; one instance can be reused for every queryAllRecords call.
 */
public final class QueryAllRecordsFunction implements y7.l_2 {
    @Override
    public final Object i(Object obj) {
        return FunctionDao.queryAllRecords((z1.b_2) obj);
    }
}
