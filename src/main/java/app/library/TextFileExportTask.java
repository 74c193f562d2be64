/*
 * Writes the library as a plain-text share file: writeContent puts the JSON string from
 * LibraryJsonExporter.exportJson into the given stream, and the file is named after the activity
 * title.
 */
package app.library;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;

import app.core.BaseShareItem;

public class TextFileExportTask extends BaseShareItem {
    public TextFileExportTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void writeContent(FileOutputStream fileOutputStream) throws IOException, JSONException {
        // Closing the writer flushes the text and also closes the stream passed in; the writer
        // uses the platform default charset.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
            outputStreamWriter.write(LibraryJsonExporter.exportJson(this.activity));
        }
    }

    @Override
    public String getTitle() {
        // An activity titled Library gives Library.txt.
        return this.activity.getTitle() + ".txt";
    }

    @Override
    public String getType() {
        return "text/plain";
    }
}
