/*
 * Builds intents that start LibraryPagerActivity with group 2 and either an open or a save action.
 * The type extra is added only when a type is given.
 */
package app.library;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

import model.MathHistory;
import us.evveno.android.lib.LibraryPagerActivity;

public abstract class LibraryIntents {
    public static Intent createOpenIntent(Activity activity, String type) {
        Intent intent = new Intent(activity, (Class<?>) LibraryPagerActivity.class);
        intent.putExtra("group", 2);
        intent.putExtra("action", "open");
        if (type != null) {
            intent.putExtra("type", type);
        }
        return intent;
    }

    public static Intent createSaveIntent(Activity activity, MathHistory history, String type) {
        Intent intent = new Intent(activity, (Class<?>) LibraryPagerActivity.class);
        intent.putExtra("group", 2);
        intent.putExtra("action", "save");
        if (type != null) {
            intent.putExtra("type", type);
        }
        try {
            // If toJson throws JSONException, the stack trace is printed and the intent is still
            // returned, only without a history extra.
            intent.putExtra("history", history.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return intent;
    }
}
