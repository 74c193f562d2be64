/*
 * Shares the history as a plain-text file. The title is the activity's title with ".txt" appended,
 * the type is text/plain, and writeContent writes history.getText() to the stream it is given.
 */
package common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.core.BaseShareItem;
import model.MathHistory;
import us.evveno.android.frac.FracActivity;

/**
 * The worksheet's lines as plain text, named after the screen's title.
 */
public class TextShareSource extends BaseShareItem {
    private final MathHistory history;

    public TextShareSource(FracActivity activity, MathHistory history) {
        super(activity);
        this.history = history;
    }

    @Override
    public String getTitle() {
        return activity.getTitle() + ".txt";
    }

    @Override
    public String getType() {
        return "text/plain";
    }

    @Override
    protected void writeContent(FileOutputStream out) throws IOException {
        // Encoding explicitly as UTF-8 keeps the bytes independent of the platform's default
        // charset.
        out.write(history.getText().getBytes(StandardCharsets.UTF_8));
    }
}
