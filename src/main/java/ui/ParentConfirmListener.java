/*
 * Dialog click handler that keeps a Fragment and, on click, calls
 * ErrorDialogFragment.confirmParent, which casts the fragment to ConfirmCallback and calls
 * onConfirm.
 */
package ui;

import android.content.DialogInterface;

public final class ParentConfirmListener implements DialogInterface.OnClickListener {
    public final androidx.fragment.app.Fragment fragment;

    public ParentConfirmListener(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ErrorDialogFragment.confirmParent(fragment, dialogInterface, i);
    }
}
