/*
 * Runnable that hands its pipe descriptors and share item to ShareContentProvider.writeToPipe, so
 * a Thread or executor can perform the write.
 */
package app.core;

import android.os.ParcelFileDescriptor;

import us.evveno.android.util.ShareContentProvider;

public final class ShareTask implements Runnable {
    public final ParcelFileDescriptor[] fds;
    public final ShareItem item;

    public ShareTask(ParcelFileDescriptor[] parcelFileDescriptors, ShareItem shareItem) {
        fds = parcelFileDescriptors;
        item = shareItem;
    }

    @Override
    public final void run() {
        // The descriptors and item are fixed at construction, so each task writes one item.
        ShareContentProvider.writeToPipe(fds, item);
    }
}
