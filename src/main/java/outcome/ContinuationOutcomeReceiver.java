/*
 * Bridges an Android OutcomeReceiver callback to a Kotlin coroutine Continuation, resuming it
 * either with the result or with a failure that wraps the error.
 */
package outcome;

import android.os.OutcomeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * The inherited boolean records whether an outcome has arrived. Through compareAndSet, only the
 * first callback resumes the continuation, and any later ones are ignored.
 */
final class ContinuationOutcomeReceiver extends AtomicBoolean implements OutcomeReceiver {
    private final Continuation continuation;

    public ContinuationOutcomeReceiver(Continuation continuation) {
        super(false);
        this.continuation = continuation;
    }

    public void onError(Throwable error) {
        if (this.compareAndSet(false, true)) {
            Continuation continuation = this.continuation;
            continuation.resumeWith(ResultKt.createFailure(error));
        }
    }

    public void onResult(Object result) {
        if (compareAndSet(false, true)) {
            continuation.resumeWith(result);
        }
    }

    @Override
    public String toString() {
        return "ContinuationOutcomeReceiver(outcomeReceived = " + get() + ")";
    }
}
