package us.evveno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ShareItem;
import app.core.ShareTask;

@RunWith(RobolectricTestRunner.class)
public class ShareContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static boolean writing() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(ShareTask.class.getName())) return true;
            }
        }
        return false;
    }

    /** Reads a served stream whole. Robolectric's pipes are files, so reading goes on until the writer has finished. */
    public static byte[] readShared(Uri uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < 500; i++) {
                int n = in.read(buffer);
                if (n > 0) {
                    out.write(buffer, 0, n);
                } else if (out.size() > 0 && !writing()) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        }
        return out.toByteArray();
    }

    @Test
    public void servesARegisteredItemByNameAndNothingElse() throws Exception {
        ShareContentProvider.registerSource("Note", new ShareItem() {
            public String getTitle() { return "note.txt"; }
            public Long getTimestamp() { return 0L; }
            public String getType() { return "text/plain"; }
            public void writeTo(FileOutputStream out) throws IOException { out.write("1/2+1/3".getBytes(StandardCharsets.UTF_8)); }
            public void invalidate() { }
        });
        Intent intent = ShareContentProvider.createShareIntent("Note", "text/plain");
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://us.evveno.android.frac.edu.share/Note", uri.toString());
        assertEquals("text/plain", resolver.getType(uri));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("note.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        assertEquals("1/2+1/3", new String(readShared(uri), StandardCharsets.UTF_8));

        Uri missing = ShareContentProvider.getUri("Missing");
        assertNull(resolver.getType(missing));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
    }
}
