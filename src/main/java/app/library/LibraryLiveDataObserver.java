/*
 * Observer that forwards each Expression emitted by a LiveData, together with that LiveData and
 * the captured ExpressionDetailsFragment, to ExpressionDetailsFragment.observeRecord. The stored
 * reference is what observeRecord receives, so use one instance per LiveData.
 */
package app.library;

import androidx.lifecycle.LiveData;

import us.evveno.android.lib.ExpressionDetailsFragment;

public final class LibraryLiveDataObserver implements androidx.lifecycle.Observer {
    public final ExpressionDetailsFragment library;
    public final LiveData liveData;

    public LibraryLiveDataObserver(ExpressionDetailsFragment expressionDetailsFragment, LiveData liveData) {
        this.library = expressionDetailsFragment;
        this.liveData = liveData;
    }

    /**
     * The observed LiveData is passed along with each value; a non-Expression value throws
     * ClassCastException.
     */
    @Override
    public final void onChanged(Object obj) {
        ExpressionDetailsFragment.observeRecord(this.library, this.liveData, (Expression) obj);
    }
}
