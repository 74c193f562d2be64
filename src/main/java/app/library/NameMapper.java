package app.library;

import us.evveno.android.lib.FunctionDao;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

/**
 * Binds a name so FunctionDao.queryByName can run as a Function1.
 */
public final class NameMapper
implements Function1 {
    public NameMapper(String s) {
        name = s;
    }

    @Override
    public final Object invoke(Object b) {
        // The argument must be a SQLiteConnection, or the cast throws.
        return FunctionDao.queryByName(name, (SQLiteConnection)b);
    }

    public final String name;
}
