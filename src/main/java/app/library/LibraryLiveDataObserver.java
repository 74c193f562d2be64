package app.library;

import androidx.lifecycle.u_2;

import us.evveno.android.lib.ExpressionDetailsFragment;

public final class LibraryLiveDataObserver implements androidx.lifecycle.x_2 {
    public final ExpressionDetailsFragment library;
    public final u_2 liveData;

    public LibraryLiveDataObserver(ExpressionDetailsFragment expressionDetailsFragment, u_2 liveData) {
        this.library = expressionDetailsFragment;
        this.liveData = liveData;
    }

    /**
     * The observed u_2 is passed along with each value; a non-Expression value throws
     * ClassCastException.
     */
    @Override
    public final void a(Object obj) {
        ExpressionDetailsFragment.observeRecord(this.library, this.liveData, (Expression) obj);
    }
}
