/*
 * View click listener that forwards the clicked view, with the captured
 * LibraryItemDetailsFragment, to LibraryItemDetailsFragment.onViewClicked.
 */
package app.library;

import android.view.View;

import us.evveno.android.lib.LibraryItemDetailsFragment;

public final class FragmentClickListener implements View.OnClickListener {
    public final LibraryItemDetailsFragment fragment;

    public FragmentClickListener(LibraryItemDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        LibraryItemDetailsFragment.onViewClicked(this.fragment, view);
    }
}
