package us.evveno.android.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.core.Logger;
import app.core.ShareItem;
import app.core.ShareTask;

/**
 * Serves the registered share items ("Text", "Screen", "Library") as streams written on demand through a pipe.
 */
public class ShareContentProvider extends ContentProvider {
    /**
     * Starts at a built-in value and attachInfo replaces it with the authority the provider is
     * declared under; getUri reads it, so URIs built before attachInfo use the built-in value.
     */
    private static String authority = "us.evveno.android.frac.edu.share";
    /**
     * Shared by every thread that registers or looks up items, so each access locks on the map
     * itself. Registering a second item under the same name replaces the first.
     */
    private static final Map<String, ShareItem> items = new HashMap<>();

    public static void registerSource(String name, ShareItem item) {
        synchronized (items) {
            items.put(name, item);
        }
    }

    public static Uri getUri(String name) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(name).build();
    }

    public static Intent createShareIntent(String name, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(name));
        // The flag lets the receiving app read this one URI without holding any permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void writeToPipe(ParcelFileDescriptor[] fds, ShareItem item) {
        // Closing the write end, which try-with-resources does even after an error, is what gives
        // the reader an end of file.
        try (FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fds[1])) {
            item.writeTo(out);
        } catch (IOException e) {
            Logger.error("ShareContentProvider", "write failed", e);
        }
    }

    private static ShareItem find(Uri uri) throws FileNotFoundException {
        ShareItem item;
        synchronized (items) {
            // Only the last segment counts, so the URI built for Text resolves to the item
            // registered as Text; an unknown or absent segment raises FileNotFoundException.
            item = items.get(uri.getLastPathSegment());
        }
        if (item == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return item;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ShareItem item = find(uri);
        try {
            // The item is handed with both pipe ends to a ShareTask on a new thread and the read
            // end is returned at once, so this call does not wait for the content; the mode
            // argument is not consulted.
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
            new Thread(new ShareTask(fds, item)).start();
            return fds[0];
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        try {
            return find(uri).getType();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ShareItem item;
        try {
            item = find(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The size is left null because the length of a piped stream is not known in advance.
        cursor.addRow(new Object[] {item.getTitle(), null});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
