/*
 * Runnable that holds an importer and a message fixed at construction; run passes both to
 * LibraryImporter.showToast.
 */
package app.library;

import us.evveno.android.lib.LibraryImporter;

public final class ShowMessageTask implements Runnable {
    public final LibraryImporter library;
    public final String message;

    public ShowMessageTask(LibraryImporter libraryImporter, String message) {
        this.library = libraryImporter;
        this.message = message;
    }

    @Override
    public final void run() {
        LibraryImporter.showToast(this.library, this.message);
    }
}
