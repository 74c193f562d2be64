/*
 * Throws NullArgumentException when the given object is null; otherwise does nothing.
 */
package util.range;

import math.exception.NullArgumentException;

public abstract class Checks {

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullArgumentException();
        }
    }
}
