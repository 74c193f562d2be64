/*
 * Contract for shareable content: a title, a timestamp, a MIME type, byte output to a file stream,
 * and invalidation.
 */
package app.core;

import java.io.FileOutputStream;
import java.io.IOException;

public interface ShareItem {
	String getTitle();

	Long getTimestamp();

	String getType();

    void writeTo(FileOutputStream out) throws IOException;

    void invalidate();
}
