/*
 * Menu-item listener that delegates to FunctionInputFragment.onHelpClick and returns its boolean,
 * which Android uses to tell whether the click was consumed.
 */
package app.library;

import android.view.MenuItem;

import us.evveno.android.lib.FunctionInputFragment;

public final class MenuClickForwarder
implements MenuItem.OnMenuItemClickListener {
    public MenuClickForwarder(FunctionInputFragment fu) {
        owner = fu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        return FunctionInputFragment.onHelpClick(owner, menuitem);
    }

    public final FunctionInputFragment owner;
}
