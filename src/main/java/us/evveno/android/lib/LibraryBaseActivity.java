/*
 * Shared base for the library screens. If shared app state is not initialized, it relaunches the
 * app and finishes this activity. The options menu starts with the open-file and share items
 * hidden until a subclass calls setupShareMenu. A text-file pick returns under request code 123
 * and is imported on a background thread behind a progress dialog. setupKeyboard wires an optional
 * on-screen keyboard into a bottom sheet; its state is read from preferences in onResume and
 * written back in onPause. onResume also registers the export source that the share intent's
 * stream URI names.
 */
package us.evveno.android.lib;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;

import app.core.AppState;
import app.core.LicenseState;
import app.core.SettingsUtil;
import app.library.MenuItemClickListener;
import app.library.TextFileExportTask;
import app.library.WindowInsetsListener;

import sheet.BottomSheetController;

import us.evveno.android.frac.edu.R;

import ui.KeyboardStateController;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.MenuItemCompat;

import us.evveno.android.FeedbackActivity;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.view.KeyboardSwitchView;

public abstract class LibraryBaseActivity extends AppCompatActivity {

    /**
     * Created only by setupKeyboard when the layout has a keyboardView and null otherwise, which
     * is why the preference helpers check it first.
     */
    protected KeyboardStateController keyboardHelper;
    /**
     * Bottom sheet that holds the keyboard; null until setupKeyboard finds a keyboardView, so
     * getKeyboardController can return null.
     */
    private BottomSheetController keyboardController;
    /**
     * Set by setupShareMenu; shareText does nothing while it is still null.
     */
    private ShareActionProvider shareProvider;

    /**
     * Sets the view's height to the bottom navigation-bar inset, so a 48px bar gives a 48px-tall
     * view, and returns CONSUMED so no further insets reach child views. The view's layout params
     * must be MarginLayoutParams or the cast throws.
     */
    public static WindowInsetsCompat applyTopInset(View v, WindowInsetsCompat insets) {
        final androidx.core.graphics.Insets b = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.height = b.bottom;
        v.setLayoutParams(params);
        return WindowInsetsCompat.CONSUMED;
    }


    /**
     * Opens a system chooser for any openable text/plain document. The result arrives in
     * onActivityResult under request code 123, so both places must use the same code. If no app
     * can handle the intent, a toast is shown instead. Always returns true so the menu click
     * counts as handled.
     */
    public static boolean launchFilePicker(LibraryBaseActivity activity, MenuItem menuItem) {
        Intent filePicker = new Intent(Intent.ACTION_GET_CONTENT);
        filePicker.addCategory(Intent.CATEGORY_OPENABLE);
        filePicker.setType("text/plain");
        try {
            activity.startActivityForResult(Intent.createChooser(filePicker, activity.getString(R.string.chooseFileTitle)), 123);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Not found", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 is the picker started by launchFilePicker; every other code goes to the
        // superclass so results meant for it are still delivered.
        switch (requestCode) {
            case 123:
                // A cancelled pick imports nothing.
                if (resultCode != RESULT_OK) {
                    return;
                }
                Uri uri = data.getData();
                LibraryImporter reader = new LibraryImporter(this, uri);
                // Indeterminate, non-cancelable dialog handed to the importer; nothing in this
                // method dismisses it.
                ProgressDialog progressDialog = ProgressDialog.show(
                        this, "",
                        getString(R.string.importProgress),
                        true, false);
                // Both settings are applied before the thread starts, because the importer runs on
                // that thread from then on.
                reader.setOverwrite(true);
                reader.setProgressDialog(progressDialog);
                // The importer is a Runnable run on a new thread, which keeps the import off the
                // UI thread.
                Thread thread = new Thread(reader);
                thread.start();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When shared state is not initialized, the app is relaunched and this activity finishes;
        // loadResources below still runs in that case.
        if (!AppState.initialized) {
            AppState.relaunch(this);
            finish();
        }

        AppState.loadResources(getResources());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The open-file and share items start hidden; setupShareMenu makes them visible for
        // subclasses that call it.
        getMenuInflater().inflate(R.menu.library_options, menu);

        MenuItem shareMenuItem = menu.findItem(R.id.openFileMenuItem);
        shareMenuItem.setVisible(false);

        shareMenuItem = menu.findItem(R.id.shareMenuItem);
        shareMenuItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // For up navigation, if the content frame shows a FunctionInputFragment, popping the back
        // stack is enough. Otherwise normal up navigation runs, and finish() is the fallback when
        // that navigates nowhere. Either way the item counts as handled.
        if (item.getItemId() == android.R.id.home) {
            androidx.fragment.app.FragmentManager mgr = getSupportFragmentManager();
            if (mgr.findFragmentById(R.id.contentFrame) instanceof FunctionInputFragment) {
                if (mgr.popBackStackImmediate()) {
                    return true;
                }
            }
            if (!onSupportNavigateUp()) {
                finish();
            }
            return true;
        }

        // Feedback: if a DetailsFragment is found under the tag "details", its history text is
        // sent as the expression extra.
        if (itemId == R.id.feedbackMenuItem) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            androidx.fragment.app.Fragment detailFragment = getSupportFragmentManager().findFragmentByTag("details");
            if (detailFragment instanceof DetailsFragment) {
                intent.putExtra("us.evveno.android.feedback.extra.EXPRESSION",
                        ((DetailsFragment) detailFragment).history.getText());
            }

            FeedbackActivity.prepare(this);
            // CLEAR_TOP brings an existing FeedbackActivity in the task forward and drops the
            // activities above it, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Keyboard state is written on every pause and read back in onResume.
        SharedPreferences prefs = SettingsUtil.getPreferences(this);
        saveKeyboardPrefs(prefs);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = SettingsUtil.getPreferences(this);

        LicenseState.loadLicense(preferences);
        restoreKeyboardPrefs(preferences);

        // Registers the export task under the name "Library" on every resume. shareText passes the
        // same name to ShareContentProvider.getUri, so the shared stream points at this export.
        ShareContentProvider.registerSource(
                "Library",
                new TextFileExportTask(this));
    }

    /**
     * Shows the open-file item, whose clicks go to a MenuItemClickListener, and the share item. It
     * reuses the share item's action provider if the menu already has one and otherwise attaches a
     * new ShareActionProvider. It then points the provider at the library export.
     */
    void setupShareMenu(Menu menu) {
        MenuItem shareMenuItem = menu.findItem(R.id.openFileMenuItem);
        shareMenuItem.setVisible(true);
        shareMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(this));

        shareMenuItem = menu.findItem(R.id.shareMenuItem);
        shareMenuItem.setVisible(true);

        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        if (shareProvider == null) {
            shareProvider = new ShareActionProvider(this);
            MenuItemCompat.setActionProvider(shareMenuItem, shareProvider);
        }
        shareText("Library");
    }

    /**
     * Builds a text/plain SEND intent whose stream is the provider URI for the named source,
     * titled with the activity title plus ".txt". The read-URI permission flag lets the receiving
     * app open that stream.
     */
    private void shareText(String name) {
        if (shareProvider != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TITLE, getTitle() + ".txt");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle() + ".txt");
            shareIntent.putExtra(Intent.EXTRA_STREAM, ShareContentProvider.getUri(name));
            // A separate history file keeps this menu's ranked share targets apart from other
            // share menus.
            shareProvider.setShareHistoryFileName("share_history_library.xml");
            shareProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Returns null until setupKeyboard has run on a layout that contains a keyboardView.
     */
    KeyboardStateController.KeyboardListener getKeyboardController() {
        return keyboardController;
    }

    /**
     * Does nothing when the layout has no keyboardView. Otherwise it creates the keyboard helper
     * in mode 0 and hands it to a bottom sheet built from the sheet and switch views. It then
     * hides the tablet view if one exists, applies inset handling to the left panel and registers
     * the sheet's back callback.
     */
    void setupKeyboard() {
        KeyboardView keyboardView = findViewById(R.id.keyboardView);
        if (keyboardView != null) {
            keyboardHelper = new KeyboardStateController(keyboardView, AppState.keyboardOptions);
            keyboardHelper.setMode(0);

            View keyboardSheet = findViewById(R.id.keyboardSheet);
            KeyboardSwitchView keyboardSwitch = findViewById(R.id.keyboardSwitch);

            keyboardController = new BottomSheetController(keyboardSheet, keyboardSwitch);
            keyboardController.setKeyboard(keyboardHelper);

            View tablet = findViewById(R.id.tablet);
            if (tablet != null) {
                tablet.setVisibility(View.GONE);
            }

            View panelLeft = findViewById(R.id.panelLeft);

            ViewCompat.setOnApplyWindowInsetsListener(panelLeft, new WindowInsetsListener());

            keyboardController.setNavBarInset(panelLeft);

            // Registered with this activity as lifecycle owner, so the callback is removed when
            // the activity is destroyed.
            getOnBackPressedDispatcher().addCallback(this, keyboardController.getBackCallback());
        }
    }

    protected void restoreKeyboardPrefs(SharedPreferences preferences) {
        if (keyboardHelper != null) {
            keyboardHelper.loadPreferences(this, preferences);
        }
    }

    /**
     * The editor is applied even without a keyboard helper, which commits an empty edit in that
     * case; apply writes asynchronously.
     */
    protected void saveKeyboardPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (keyboardHelper != null) {
            keyboardHelper.savePreferences(this, editor);
        }
        editor.apply();
    }
}
