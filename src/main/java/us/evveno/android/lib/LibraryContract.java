package us.evveno.android.lib;

import android.net.Uri;

/**
 * Content URIs of LibraryProvider. The authority is the one in the manifest; attachInfo sets it
 * from the provider's info.
 */
public final class LibraryContract {
    public static String authority = "us.evveno.android.frac.edu.library";

    public static final class Constants {
        public static Uri getContentUri() {
            return Uri.parse("content://" + authority + "/constants");
        }
    }

    public static final class Functions {
        public static Uri getContentUri() {
            return Uri.parse("content://" + authority + "/functions");
        }
    }

    public static final class Expressions {
        public static Uri getContentUri() {
            return Uri.parse("content://" + authority + "/expressions");
        }
    }
}
