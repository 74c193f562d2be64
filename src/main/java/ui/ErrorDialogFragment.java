/*
 * Builds an error dialog from a DialogHost. newInstance packs the host's message, expression and
 * optional stack trace into the fragment arguments and snapshots a background view into a static
 * bitmap. onCreateDialog reads those arguments back to choose the buttons. When a stack trace is
 * present, a send-report button runs SendIssueTask on a new thread with the stack, the expression
 * and the shared bitmap, behind a progress dialog. A neutral confirm button is added when the
 * parent fragment, or failing that the context, implements ConfirmCallback; the static helpers are
 * the targets of the small listener classes.
 */
package ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.core.DialogHost;
import tasks.SendIssueTask;
import us.evveno.android.frac.edu.R;

public class ErrorDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Holds the last snapshot taken by newInstance; sendFeedback passes whatever it holds at click
     * time to SendIssueTask, so it is shared by every instance.
     */
    private static Bitmap backgroundBitmap;

    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Shows an indeterminate, cancelable progress dialog and hands it to SendIssueTask along with
     * the report data, then runs the task on a fresh thread instead of the calling thread.
     */
    public static final void sendFeedback(Context context, String expression, String stack, DialogInterface dialog, int which) {
        CharSequence message = context.getResources().getText(R.string.sending_report);
        ProgressDialog progress = ProgressDialog.show(context, "", message, true, true);
        SendIssueTask task = new SendIssueTask(expression, stack, backgroundBitmap, progress, context);
        new Thread(task).start();
    }

    /**
     * Throws ClassCastException if the fragment does not implement ConfirmCallback; onCreateDialog
     * wires this only after an instanceof check.
     */
    public static final void confirmParent(androidx.fragment.app.Fragment fragment, DialogInterface dialog, int which) {
        ((ConfirmCallback)fragment).onConfirm();
    }

    public static final void confirmContext(Context context, DialogInterface dialog, int which) {
        ((ConfirmCallback)context).onConfirm();
    }

    /**
     * A null host leaves the arguments empty, so onCreateDialog falls back to an empty message and
     * expression and no stack, which gives a dialog with only Close. The stack key is written only
     * when the host has a throwable, and that key is what switches the dialog into report mode.
     */
    public static ErrorDialogFragment newInstance(DialogHost host, View background) {
        ErrorDialogFragment f = new ErrorDialogFragment();
        Bundle args = new Bundle();
        if (host != null) {
            args.putString("message", host.toString());
            args.putString("expression", host.expression);
            if (host.throwable != null) {
                args.putString("stack", stackTraceOf(host));
            }
        }
        // A null background clears any earlier snapshot, so an old image is not sent with this
        // report.
        if (background != null) {
            captureBackground(background);
        } else {
            backgroundBitmap = null;
        }
        f.setArguments(args);
        return f;
    }

    private static void captureBackground(View background) {
        // A view with no height yet returns here, which avoids asking Bitmap.createBitmap for a
        // zero size and leaves any previous snapshot in place.
        if (background.getHeight() <= 0) {
            return;
        }

        int w = background.getWidth();
        int h = background.getHeight();
        // Renders the view's current contents into a full-size ARGB bitmap at four bytes per
        // pixel; e.g. a 1080x1920 view takes 8,294,400 bytes.
        backgroundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(backgroundBitmap);
        background.draw(c);
    }

    /**
     * Returns null when there is no throwable; otherwise it returns the full printStackTrace
     * output as one string.
     */
    private static String stackTraceOf(DialogHost host) {
        String stack = null;
        if (host != null && host.throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            host.throwable.printStackTrace(pw);
            stack = sw.toString();
        }
        return stack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        Bundle args = requireArguments();
        final String message = args.getString("message", "");
        final String expression = args.getString("expression", "");
        // The null default, unlike the empty defaults above, lets the check below tell report mode
        // from a plain message.
        final String stack = args.getString("stack", null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        if (stack != null) {
            builder.setTitle(R.string.error_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.send_report, new SendFeedbackListener(context, expression, stack));
            builder.setNegativeButton(R.string.cancel, null);
        } else {
            builder.setNegativeButton(R.string.close, null);
        }

        System.out.println("context=" + context);
        androidx.fragment.app.Fragment f = getParentFragment();
        System.out.println("getParentFragment=" + f);
        // The parent fragment takes priority over the hosting context, so at most one confirm
        // button is added even when both implement ConfirmCallback.
        if (f instanceof ConfirmCallback) {
            androidx.fragment.app.Fragment finalF = f;
            builder.setNeutralButton(R.string.confirm, new ParentConfirmListener(finalF));
        } else if (context instanceof ConfirmCallback) {
            builder.setNeutralButton(R.string.confirm, new ContextConfirmListener(context));
        }

        builder.setMessage(message);
        return builder.create();
    }

}
