/*
 * Stateless Room block that runs FunctionDao.queryAllRecords on the connection passed to invoke.
 */
package app.library;

import us.evveno.android.lib.FunctionDao;

public final class QueryAllRecordsFunction implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object obj) {
        return FunctionDao.queryAllRecords((androidx.sqlite.SQLiteConnection) obj);
    }
}
