/*
 * Stateless Room block that runs FunctionDao.queryPendingRecords on the connection passed to
 * invoke.
 */
package app.library;

import us.evveno.android.lib.FunctionDao;

public final class QueryPendingRecordsFunction implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object obj) {
        return FunctionDao.queryPendingRecords((androidx.sqlite.SQLiteConnection) obj);
    }
}
