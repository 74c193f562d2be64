/*
 * Observer that casts each emitted value to LoaderInfo and applies it through
 * DetailsFragment.applyState on the captured fragment; a value of another type throws
 * ClassCastException.
 */
package app.library;

import androidx.lifecycle.Observer;

import app.core.LoaderInfo;

import us.evveno.android.lib.DetailsFragment;

public final class ValueObserver
implements Observer {
    public ValueObserver(DetailsFragment deta) {
        owner = deta;
    }

    @Override
    public final void onChanged(Object aobj) {
        DetailsFragment.applyState(owner, (LoaderInfo)aobj);
    }

    public final DetailsFragment owner;
}
