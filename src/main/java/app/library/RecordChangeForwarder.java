/*
 * Keeps the fragment and the LiveData source side by side, so the static handler receives both on
 * every change. The emitted value must be a FunctionRecord, or the cast throws ClassCastException.
 */
package app.library;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import us.evveno.android.lib.ExampleDetailsFragment;

/**
 * Forwards each emitted record, together with the captured LiveData, to
 * ExampleDetailsFragment.observeRecord.
 */
public final class RecordChangeForwarder
implements Observer {
    public RecordChangeForwarder(ExampleDetailsFragment rd2, LiveData u2_) {
        owner = rd2;
        lifecycle = u2_;
    }

    @Override
    public final void onChanged(Object aobj) {
        ExampleDetailsFragment.observeRecord(owner, lifecycle, (FunctionRecord)aobj);
    }

    public final ExampleDetailsFragment owner;

    public final LiveData lifecycle;
}
