/*
 * Forwards toolbar menu clicks to MathView.handleCopyMenu with the stored view and context, and
 * returns its result as whether the click was handled.
 */
package app.mathview;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import us.evveno.android.math.MathView;

public final class MathViewMenuListener implements Toolbar.OnMenuItemClickListener {
    public final Context context;
    public final MathView view;

    public MathViewMenuListener(MathView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        return MathView.handleCopyMenu(this.view, this.context, it);
    }
}
