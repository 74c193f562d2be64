/*
 * Shared zero-length Continuation array, reusable wherever an empty result is needed without a new
 * allocation.
 */
package coroutines.flow;

import kotlin.coroutines.Continuation;

public abstract class ContinuationUtils {
    public static final Continuation[] EMPTY = new Continuation[0];
}
