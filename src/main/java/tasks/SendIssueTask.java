/*
 * Sends an error report from a worker thread, then reports back on the main thread. run puts the
 * expression, stack and Base64 screenshot in the form and calls post. post adds app, device,
 * common and preference parameters and sends the form synchronously. The outcome dismisses the
 * progress dialog and picks the toast text. FeedbackActivity.FeedbackTask also calls the static
 * encodePng and post.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import app.core.Logger;
import app.core.NetworkHelper;
import app.core.RequestBuilder;
import app.core.SettingsUtil;
import okhttp3.FormBody;
import okhttp3.Response;
import us.evveno.android.frac.edu.R;

/**
 * Sends an error report (expression, stack trace, screenshot) to the app's server, then closes the progress dialog.
 */
public class SendIssueTask implements Runnable {
    private final String expression;
    private final String stack;
    private final Bitmap screenshot;
    private final ProgressDialog progress;
    private final Context context;

    public SendIssueTask(String expression, String stack, Bitmap screenshot, ProgressDialog progress, Context context) {
        this.expression = expression;
        this.stack = stack;
        this.screenshot = screenshot;
        this.progress = progress;
        // The request and the toast use the application context. The dialog is held as passed and
        // is dismissed on the main thread.
        this.context = context.getApplicationContext();
    }

    /** A PNG as Base64 text, or null without a bitmap. */
    public static String encodePng(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 text free of line breaks, so it fits in a single form value.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Posts the form to the server's path; true when the server took it. */
    public static boolean post(Context context, String path, FormBody.Builder form) {
        RequestBuilder builder = RequestBuilder.of(form);
        NetworkHelper.addAppParams(builder, context);
        NetworkHelper.addDeviceParams(builder, context);
        NetworkHelper.addCommonParams(builder);
        NetworkHelper.addPreferenceParams(builder, SettingsUtil.getPreferences(context));
        try (Response response = NetworkHelper.getClient().newCall(NetworkHelper.newRequestBuilder()
                .url(NetworkHelper.getUrl(path))
                .post(form.build())
                .build()).execute()) {
            // True only for a 2xx status. Any exception is logged and gives false, so callers see
            // a single failure result.
            return response.isSuccessful();
        } catch (Exception e) {
            Logger.error("SendIssueTask", e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void run() {
        FormBody.Builder form = new FormBody.Builder();
        RequestBuilder.of(form).add("e", expression).add("st", stack).add("s", encodePng(screenshot));
        // Final, so the main-thread runnable below can read it.
        final boolean sent = post(context, "issue/report", form);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                Toast.makeText(context, sent ? R.string.report_sent : R.string.report_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
