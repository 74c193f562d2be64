package app.core;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

/**
 * A share item whose content is written on demand by the subclass.
 */
public abstract class BaseShareItem implements ShareItem {
    protected Activity activity;
    private Long timestamp = System.currentTimeMillis();

    public BaseShareItem(Activity activity) {
        this.activity = activity;
    }

    protected abstract void writeContent(FileOutputStream out) throws IOException, JSONException;

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public void writeTo(FileOutputStream out) throws IOException {
        try {
            writeContent(out);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void invalidate() {
        timestamp = System.currentTimeMillis();
    }
}
