/*
 * Dialog button listener that captures an ExpressionDetailsFragment and a row id, and on any click
 * passes both, with the dialog and the button code, to
 * ExpressionDetailsFragment.onDeleteConfirmed.
 */
package app.library;

import android.content.DialogInterface;

import us.evveno.android.lib.ExpressionDetailsFragment;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ExpressionDetailsFragment activity;
    public final long id;

    public ConfirmClickListener(ExpressionDetailsFragment expressionDetailsFragment, long id) {
        this.activity = expressionDetailsFragment;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ExpressionDetailsFragment.onDeleteConfirmed(this.activity, this.id, dialogInterface, which);
    }
}
