/*
 * Runs ExpressionDao.getAllSummaries as a Function1; its argument must be a SQLiteConnection, or
 * the cast throws.
 */
package app.library;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class DefaultFunctionMapper
implements Function1 {
    @Override
    public final Object invoke(Object b) {
        return ExpressionDao.getAllSummaries((SQLiteConnection)b);
    }
}
