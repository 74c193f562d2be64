/*
 * Dialog click handler that keeps a Context and, on click, calls
 * ErrorDialogFragment.confirmContext, which casts that context to ConfirmCallback and calls
 * onConfirm.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;

public final class ContextConfirmListener implements DialogInterface.OnClickListener {
    public final Context context;

    public ContextConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ErrorDialogFragment.confirmContext(context, dialogInterface, i);
    }
}
