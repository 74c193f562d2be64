/*
 * Binds a string so ExpressionDao.getSummariesByType runs as a Function1 on the SQLiteConnection
 * it receives; any other argument fails the cast.
 */
package app.library;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class NamedFunctionMapper
implements Function1 {
    public NamedFunctionMapper(String s) {
        name = s;
    }

    @Override
    public final Object invoke(Object b) {
        return ExpressionDao.getSummariesByType(name, (SQLiteConnection)b);
    }

    public final String name;
}
