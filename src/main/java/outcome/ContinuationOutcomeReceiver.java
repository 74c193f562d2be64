package outcome;

import android.os.OutcomeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import k7.o_2;
import k7.p_2;
import o7.e_2;

/**
 * The flag records whether an outcome has arrived. Only the first of onError or onResult reaches
 * the continuation; later calls are ignored.
 */
final class ContinuationOutcomeReceiver extends AtomicBoolean implements OutcomeReceiver {
    private final e_2 continuation;

    public ContinuationOutcomeReceiver(e_2 continuation) {
        super(false);
        this.continuation = continuation;
    }

    public void onError(Throwable error) {
        if (this.compareAndSet(false, true)) {
            e_2 continuation = this.continuation;
            continuation.g(o_2.b(p_2.a(error)));
        }
    }

    public void onResult(Object result) {
        if (compareAndSet(false, true)) {
            continuation.g(o_2.b(result));
        }
    }

    @Override
    public String toString() {
        return "ContinuationOutcomeReceiver(outcomeReceived = " + get() + ")";
    }
}
