/*
 * Wraps a continuation as an OutcomeReceiver that resumes it with the first outcome delivered.
 */
package outcome;

import android.os.OutcomeReceiver;

import kotlin.coroutines.Continuation;

public abstract class OutcomeReceiversKt {
    public static final OutcomeReceiver asOutcomeReceiver(Continuation continuation) {
        return new ContinuationOutcomeReceiver(continuation);
    }
}
