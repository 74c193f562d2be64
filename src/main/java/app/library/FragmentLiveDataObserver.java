package app.library;

import androidx.lifecycle.LiveData;

import us.evveno.android.lib.LibraryItemDetailsFragment;

public final class FragmentLiveDataObserver implements androidx.lifecycle.Observer {
    public final LibraryItemDetailsFragment fragment;
    public final LiveData liveData;

    public FragmentLiveDataObserver(LibraryItemDetailsFragment fragment, LiveData liveData) {
        this.fragment = fragment;
        this.liveData = liveData;
    }

    /**
     * The observed LiveData is passed along with each value; a non-LibraryItem value throws
     * ClassCastException.
     */
    @Override
    public final void onChanged(Object obj) {
        LibraryItemDetailsFragment.observeRecord(this.fragment, this.liveData, (LibraryItem) obj);
    }
}
