/*
 * Clears the MathView's selection, through its static clearSelection, whenever a popup using this
 * listener is dismissed.
 */
package app.mathview;

import android.widget.PopupWindow;

import us.evveno.android.math.MathView;

public final class MathViewDismissListener implements PopupWindow.OnDismissListener {
    public final MathView view;

    public MathViewDismissListener(MathView view) {
        this.view = view;
    }

    @Override
    public final void onDismiss() {
        MathView.clearSelection(this.view);
    }
}
