package outcome;

import android.os.OutcomeReceiver;

import o7.e_2;

public abstract class OutcomeReceiversKt {
    /**
     * Each call returns a new receiver bound to this continuation.
     */
    public static final OutcomeReceiver asOutcomeReceiver(e_2 continuation) {
        return Receivers.wrap(new ContinuationOutcomeReceiver(continuation));
    }
}
