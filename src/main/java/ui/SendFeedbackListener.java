/*
 * Dialog click handler for the send-report button. It keeps the context, expression and stack
 * trace from onCreateDialog and, on click, hands them to ErrorDialogFragment.sendFeedback, which
 * starts SendIssueTask on a new thread.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;

public final class SendFeedbackListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String expression;
    public final String stack;

    public SendFeedbackListener(Context context, String expression, String stack) {
        this.context = context;
        this.expression = expression;
        this.stack = stack;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ErrorDialogFragment.sendFeedback(context, expression, stack, dialogInterface, i);
    }
}
