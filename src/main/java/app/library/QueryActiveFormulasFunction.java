/*
 * Stateless Room block that runs FunctionDao.queryActiveFormulas on the connection passed to
 * invoke.
 */
package app.library;

import us.evveno.android.lib.FunctionDao;

public final class QueryActiveFormulasFunction implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object obj) {
        return FunctionDao.queryActiveFormulas((androidx.sqlite.SQLiteConnection) obj);
    }
}
