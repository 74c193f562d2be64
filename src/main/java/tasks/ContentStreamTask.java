/*
 * Meant to run on a worker thread. run opens the URI through the activity's content resolver,
 * passes the stream to handleStream and closes it when that returns. An IOException becomes a long
 * toast of its message on the UI thread.
 */
package tasks;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a content URI off the UI thread and hands the stream to the subclass.
 */
public abstract class ContentStreamTask implements Runnable {
    protected Activity activity;
    private final Uri uri;

    public ContentStreamTask(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public abstract void handleStream(InputStream is);

    @Override
    public void run() {
        try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
            handleStream(is);
        } catch (IOException e) {
            String message = e.getMessage();
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
        }
    }
}
