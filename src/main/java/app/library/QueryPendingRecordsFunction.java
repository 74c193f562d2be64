package app.library;

import us.evveno.android.lib.FunctionDao;

/**
 * Stateless; one instance serves every queryPendingRecords call.
 */
public final class QueryPendingRecordsFunction implements y7.l_2 {
    @Override
    public final Object i(Object obj) {
        return FunctionDao.queryPendingRecords((z1.b_2) obj);
    }
}
