/*
 * Routes clicks on a view to DetailsFragment.onInsertClick, passing the fragment captured at
 * construction together with the clicked view.
 */
package app.library;

import android.view.View;

import us.evveno.android.lib.DetailsFragment;

public final class ClickForwarder
implements View.OnClickListener {
    public ClickForwarder(DetailsFragment deta) {
        owner = deta;
    }

    @Override
    public final void onClick(View view) {
        DetailsFragment.onInsertClick(owner, view);
    }

    public final DetailsFragment owner;
}
