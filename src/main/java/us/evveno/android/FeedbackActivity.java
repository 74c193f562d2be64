/*
 * prepare draws the caller's window into a static bitmap before this screen covers it. onCreate
 * shows the expression and the screenshot checkbox only when each is present. handleClick checks
 * the message, disables Send and starts a FeedbackTask on a new thread. The task posts through
 * SendIssueTask.post and returns to the UI thread via runTask, which closes the screen on success
 * or enables the button again. The static screenshot carries the picture from the calling screen
 * to this one.
 */
package us.evveno.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import okhttp3.FormBody;
import app.core.RequestBuilder;
import tasks.SendIssueTask;
import ui.FeedbackClickListener;
import ui.FeedbackInsetsListener;
import ui.FeedbackTaskRunnable;
import us.evveno.android.frac.edu.R;

/**
 * A message to the app's makers, sent with the current expression and, if the user keeps it, a picture of the
 * screen the feedback was started from.
 */
public class FeedbackActivity extends AppCompatActivity {
    private static Bitmap screenshot;
    private EditText messageText;
    private CheckBox screenshotBox;
    private String expression;

    /** Takes the picture of the calling screen before the feedback screen covers it. */
    public static void prepare(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Cleared first, so a skipped capture leaves no earlier screen's picture behind.
        screenshot = null;
        // A window that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so no picture is taken.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screenshot));
        }
    }

    /** An empty message is not sent: the field says so. */
    public static void handleClick(FeedbackActivity activity, View view) {
        // Trimmed, so a message of only whitespace counts as empty and shows the error.
        String message = activity.messageText.getText().toString().trim();
        if (message.isEmpty()) {
            activity.messageText.setError(activity.getString(R.string.feedback_empty));
            return;
        }
        // Stays disabled until runTask reports, so repeated taps don't send twice.
        view.setEnabled(false);
        // With the box unchecked no picture is sent, but the static bitmap is kept.
        Bitmap picture = activity.screenshotBox.isChecked() ? screenshot : null;
        new Thread(new FeedbackTask(activity, view, message, activity.expression, picture)).start();
    }

    public static WindowInsetsCompat handleWindowInsets(View view, WindowInsetsCompat insets) {
        // The union of the system bars and the keyboard, so the bottom padding follows the
        // keyboard. Returning CONSUMED keeps the insets from reaching child views.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
        view.setPadding(bars.left, 0, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.enableEdgeToEdge(getWindow());
        setContentView(R.layout.feedback_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.app_toolbar));
        getSupportActionBar().setTitle(R.string.feedback_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.feedbackContent), new FeedbackInsetsListener());

        expression = getIntent().getStringExtra("us.evveno.android.feedback.extra.EXPRESSION");
        messageText = findViewById(R.id.feedbackMessage);
        TextView expressionText = findViewById(R.id.feedbackExpression);
        expressionText.setText(expression);
        // Hidden for a null or empty expression.
        expressionText.setVisibility(expression != null && !expression.isEmpty() ? View.VISIBLE : View.GONE);
        screenshotBox = findViewById(R.id.feedbackScreenshot);
        // Shown only when prepare captured a picture.
        screenshotBox.setVisibility(screenshot != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.feedbackSend).setOnClickListener(new FeedbackClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sends on its own thread, then reports on the UI thread: closes the screen once sent. */
    public static class FeedbackTask implements Runnable {
        private final FeedbackActivity activity;
        private final View button;
        private final String message;
        private final String expression;
        private final Bitmap picture;
        /**
         * Written on the worker thread before runOnUiThread, then read by runTask on the UI
         * thread.
         */
        private boolean sent;

        FeedbackTask(FeedbackActivity activity, View button, String message, String expression, Bitmap picture) {
            this.activity = activity;
            this.button = button;
            this.message = message;
            this.expression = expression;
            this.picture = picture;
        }

        public static void runTask(FeedbackTask task) {
            Toast.makeText(task.activity, task.sent ? R.string.feedback_sent : R.string.feedback_failed,
                    Toast.LENGTH_SHORT).show();
            if (task.sent) {
                task.activity.finish();
            } else {
                task.button.setEnabled(true);
            }
        }

        @Override
        public void run() {
            FormBody.Builder form = new FormBody.Builder();
            // Message, expression and optional screenshot go under m, e and s, and post adds the
            // shared parameters.
            RequestBuilder.of(form).add("m", message).add("e", expression).add("s", SendIssueTask.encodePng(picture));
            sent = SendIssueTask.post(activity, "feedback/send", form);
            activity.runOnUiThread(new FeedbackTaskRunnable(this));
        }
    }
}
