package app.library;

import us.evveno.android.lib.FunctionDao;

import y7.l_2;
import z1.b_2;

/**
 * Binds a name so FunctionDao.queryByName can run as an l_2.
 */
public final class NameMapper
implements l_2 {
    public NameMapper(String s) {
        name = s;
    }

    @Override
    public final Object i(Object b) {
        // The argument must be a b_2, or the cast throws.
        return FunctionDao.queryByName(name, (b_2)b);
    }

    public final String name;
}
