/*
 * Runnable that calls DetailsFragment.showSaveError with the activity captured at construction,
 * letting the call be passed around as a Runnable.
 */
package app.library;

import androidx.fragment.app.FragmentActivity;

import us.evveno.android.lib.DetailsFragment;

public final class FragmentUpdater
implements Runnable {
    public FragmentUpdater(FragmentActivity g_21) {
        fragment = g_21;
    }

    @Override
    public final void run() {
        DetailsFragment.showSaveError(fragment);
    }

    public final FragmentActivity fragment;
}
