/*
 * Runnable that calls DetailsFragment.showUpdatedMessage with the activity captured at
 * construction, so the call can be handed to anything accepting a Runnable.
 */
package app.library;

import androidx.fragment.app.FragmentActivity;

import us.evveno.android.lib.DetailsFragment;

public final class FragmentRefresher
implements Runnable {
    public FragmentRefresher(FragmentActivity g_21) {
        fragment = g_21;
    }

    @Override
    public final void run() {
        DetailsFragment.showUpdatedMessage(fragment);
    }

    public final FragmentActivity fragment;
}
