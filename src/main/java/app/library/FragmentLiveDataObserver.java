package app.library;

import androidx.lifecycle.u_2;

import us.evveno.android.lib.LibraryItemDetailsFragment;

public final class FragmentLiveDataObserver implements androidx.lifecycle.x_2 {
    public final LibraryItemDetailsFragment fragment;
    public final u_2 liveData;

    public FragmentLiveDataObserver(LibraryItemDetailsFragment fragment, u_2 liveData) {
        this.fragment = fragment;
        this.liveData = liveData;
    }

    /**
     * The observed u_2 is passed along with each value; a non-LibraryItem value throws
     * ClassCastException.
     */
    @Override
    public final void a(Object obj) {
        LibraryItemDetailsFragment.observeRecord(this.fragment, this.liveData, (LibraryItem) obj);
    }
}
