/*
 * Runs the main calculator screen. Text typed into the expression field passes through input
 * filters into a MathController, which drives the MathView and the MathViewModel. The view model
 * reports results and errors back through observers, and those land in the static helpers here.
 * Each workspace keeps its entries in a private file, "history" or "history<n>". switchWorkspace
 * reads that file, and saveHistory writes it on settings save, on a workspace change and after
 * each import. The static methods take the activity as their first argument and serve as entry
 * points for the listener and callback objects built in onCreate.
 */
package us.evveno.android.frac;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.core.AppState;
import app.core.DialogHost;
import app.core.LicenseState;
import app.core.LoaderInfo;
import app.core.PrimaryFallbackPreferences;
import app.core.SettingsUtil;
import common.TextShareSource;

import app.library.LibraryIntents;

import app.config.DisplaySettings;

import model.MathHistory;
import model.MathLoader;
import app.mathview.MathViewModel;

import editing.ExprTextWatcher;
import editing.MathInput;
import editing.MathInputFilter;

import ui.ErrorDialogFragment;

import adapi.AdContainer;
import adapi.AdInterstitial;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import androidx.core.view.WindowCompat;
import androidx.core.view.MenuItemCompat;

import listeners.AddClickListener;
import listeners.ContentUriCallback;
import listeners.ErrorFabListener;
import listeners.ErrorObserver;
import listeners.LoadAsTextListener;
import listeners.LoadFromLibraryListener;
import listeners.ResultObserver;
import listeners.SaveToLibraryListener;
import listeners.ShareMenuListener;
import listeners.UriResultCallback;

import org.json.JSONException;

import share.ScreenShareSource;

import launch.init.LaunchInit;

import startup.process.StartupProcessor;

import us.evveno.android.ads.AdUtils;
import us.evveno.android.frac.edu.R;
import us.evveno.android.lib.LibraryPagerActivity;
import us.evveno.android.math.MathController;
import us.evveno.android.math.MathView;
import us.evveno.android.util.ShareContentProvider;

public class FracActivity extends BaseFracActivity {
    private EditText exprText;
    private View errorFab;
    /**
     * Last error reported by the loader. Null means there is no error, and showErrorInfo then does
     * nothing.
     */
    private DialogHost errorInfo;
    private MathView mathView;
    private ProgressBar progressBar;
    private MathViewModel viewModel;
    private AdInterstitial adManager;
    private AdContainer adBanner;

    /**
     * Both launchers are registered in onCreate, and the menu actions that launch them depend on
     * that having happened.
     */
    private ActivityResultLauncher saveTextLauncher, loadLauncher;
    private MathController mathController;
    /**
     * One MathHistory serves every workspace: loadHistory refills this same object, so
     * mathController, which was built around it, keeps a valid reference.
     */
    private MathHistory history;
    private ExprTextWatcher exprWatcher;

    /**
     * Shows an interstitial first when one was created, then opens the library picker through
     * loadLauncher; the result goes to the UriResultCallback registered in onCreate. Returns true
     * so the menu click counts as handled.
     */
    public static boolean loadFromLibrary(FracActivity activity, MenuItem item) {
        if (activity.adManager != null) {
            activity.adManager.showAd(activity);
        }
        Intent intent = LibraryIntents.createOpenIntent(activity, "e");
        activity.loadLauncher.launch(intent);
        return true;
    }

    /**
     * Launches the GetContent launcher with a text/plain type; the chosen Uri goes to the
     * ContentUriCallback registered in onCreate.
     */
    public static boolean saveAsText(FracActivity activity, MenuItem item) {
        if (activity.adManager != null) {
            activity.adManager.showAd(activity);
        }
        try {
            activity.saveTextLauncher.launch("text/plain");
            return true;
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Not found", Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * A null state leaves both views as they are. The progress bar shows only while the loader is
     * running, and the error button shows only when errorInfo is non-null.
     */
    public static void updateState(FracActivity activity, LoaderInfo state) {
        if (state != null) {
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(state.running ? View.VISIBLE : View.GONE);
            }
            if (activity.errorFab != null) {
                activity.errorFab.setVisibility(state.errorInfo != null ? View.VISIBLE : View.GONE);
                // The error is stored only when the error button exists, so without that view
                // showErrorInfo never has anything to show.
                activity.errorInfo = state.errorInfo;
            }
        }
    }

    /**
     * Opens a dialog for the stored error, passing the decor view along with it. Does nothing when
     * no error is stored.
     */
    public static void showErrorInfo(FracActivity activity, View view) {
        if (activity.errorInfo != null) {
            ErrorDialogFragment.newInstance(activity.errorInfo, activity.getWindow().getDecorView())
                    .show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void onAddClicked(FracActivity activity, View view) {
        activity.mathController.addEntry();
    }

    /**
     * Hands the items to the view together with the history's current index.
     */
    public static void showSuggestions(FracActivity activity, List items) {
        int index = activity.history.getIndex();
        activity.mathView.setDocument(items, index);
    }

    /**
     * Accepts null. A failure to close is logged rather than thrown, so a finally block that calls
     * this cannot replace the outcome of the work before it.
     */
    private void closeQuietly(Closeable closable) {
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (IOException ex) {
            Log.e("FracActivity", ex.getMessage(), ex);
        }
    }

    /**
     * Fills history from the workspace's file, e.g. workspace 0 or 1 reads "history" and workspace
     * 3 reads "history3". A missing file seeds sample text instead, and any other failure is only
     * logged. Either way, the steps at the end ensure the history holds at least one entry and a
     * valid index.
     */
    private void loadHistory(MathHistory history, int workspace) {
        String name = "history";
        if (workspace > 1) {
            name += workspace;
        }
        FileInputStream fis = null;
        try {
            fis = openFileInput(name);
            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(isr);
            // Only the first line is read, so the stored JSON has to sit on a single line.
            String line = reader.readLine();
            history.loadJson(line);
        } catch (FileNotFoundException ex) {
            // Nothing saved for this workspace yet: start with a sample entry
            if (workspace <= 1) {
                history.loadText("1/2+1 2/3");
            } else {
                history.loadText("//workspace " + workspace);
            }
        } catch (Exception ex) {
            Log.d("FracActivity", ex.getMessage(), ex);
        } finally {
            closeQuietly(fis);
        }
        // An empty history gets one blank entry. An index out of range is clamped to the last
        // entry, e.g. size 4 with index 7 becomes index 3, and so does a negative index.
        if (history.size() == 0) {
            history.addEntry("");
        } else if (history.getIndex() < 0 || history.getIndex() >= history.size()) {
            history.setIndex(history.size() - 1);
        }
    }

    public static void onUriPicked(FracActivity activity, Uri uri) {
        activity.loadFromUri(uri);
    }

    public static void onResultReceived(FracActivity activity, androidx.activity.result.ActivityResult result) {
        activity.handleImportResult(result);
    }

    /**
     * Opens the library with a save intent that carries the current history.
     */
    public static boolean showLibrary(FracActivity activity, MenuItem item) {
        activity.startActivity(LibraryIntents.createSaveIntent(activity, activity.history, "e"));
        return true;
    }

    /**
     * Puts the history text into the outgoing intent and returns false, so the click is not
     * consumed and normal handling of the item continues.
     */
    public static boolean onSaveRequested(FracActivity activity, Intent intent, MenuItem item) {
        intent.putExtra(Intent.EXTRA_TEXT, activity.history.getText());
        return false;
    }

    /**
     * Acts only on RESULT_OK with data. An action is recorded on the ad manager, the imported
     * history is loaded into the controller, and the current workspace is then written to disk.
     */
    private void handleImportResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            if (adManager != null) {
                adManager.recordAction(this);
            }
            Intent data = result.getData();
            String json = data.getStringExtra("history");
            // Text starting with "{" is treated as JSON. Anything else, including a missing extra,
            // goes to loadText.
            if (json != null && json.startsWith("{")) {
                mathController.loadJson(json);
            } else {
                mathController.loadText(json);
            }
            saveHistory(history, workspace);
        }
    }

    /**
     * Reads text from a picked Uri into the controller and saves it to the current workspace. If
     * the stream cannot be opened, the error is logged and nothing changes.
     */
    private void loadFromUri(Uri uri) {
        if (uri != null) {
            if (adManager != null) {
                adManager.recordAction(this);
            }
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException | SecurityException ex) {
                Log.e("FracActivity", "File not found.", ex);
                return;
            }
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                // Only one read call is made, so at most 32768 chars, and only as many as that
                // call returns, are loaded.
                char[] inputBuffer = new char[32768];
                try {
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    int charRead = bufferedReader.read(inputBuffer);
                    // An empty stream leaves the history untouched and writes nothing.
                    if (charRead > 0) {
                        String readstring = new String(inputBuffer, 0, charRead);
                        mathController.loadText(readstring);
                        saveHistory(history, workspace);
                    }
                } catch (IOException ex) {
                    Log.e("FracActivity", ex.getMessage(), ex);
                } finally {
                    // The reader and the stream are closed in separate try blocks, so a failure
                    // closing the first still lets the second close.
                    try {
                        inputStreamReader.close();
                    } catch (IOException ex) {
                        Log.e("FracActivity", ex.getMessage(), ex);
                    }
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Log.e("FracActivity", ex.getMessage(), ex);
                    }
                }
            }
        }
    }

    @Override
    public void showKeyboard() {
        mathController.setKeyboardVisible(true);
    }

    @Override
    public void hideKeyboard() {
        mathController.hideKeyboard();
    }

    /**
     * Builds a fresh MathLoader and the controller and view settings from settings set 0. It then
     * reloads the current workspace so the view is rebuilt under the new settings.
     */
    @Override
    protected void restoreSettings(SharedPreferences prefs) {
        super.restoreSettings(prefs);

        PrimaryFallbackPreferences p = SettingsUtil.getSettings(this, 0);
        DisplaySettings s = SettingsUtil.buildSettings(p);
        MathLoader l = new MathLoader(s);
        viewModel.setLoader(l);
        mathController.setPrecision(s.getPrecision());
        mathController.setEditable(true);
        mathController.setStrict(s.isStrict());
        mathController.setText(exprText.getText());
        // The view's style is read only after loadSettings, so the view model receives the updated
        // style.
        mathView.loadSettings(p);
        mathView.setVisualEditing(true);
        viewModel.setSettings(mathView.getMathStyle());

        switchWorkspace(workspace);
    }

    /**
     * Copies the view's scroll offset into the history before writing it, so switchWorkspace can
     * restore the same position later. It also records "frac" as the last activity.
     */
    @Override
    protected void saveSettings(SharedPreferences prefs) {
        super.saveSettings(prefs);
        mathView.saveSettings(prefs);

        SharedPreferences.Editor editor = prefs.edit();
        if (history != null) {
            history.setOffsetY(mathView.getOffsetY());
            saveHistory(history, workspace);
        }
        editor.putString("lastActivity", "frac");
        editor.apply();
    }

    /**
     * Does nothing when the same workspace is picked again. The outgoing workspace is saved only
     * when the current number is above 0.
     */
    @Override
    public void onWorkspaceSelected(int ws) {
        if (ws != workspace) {
            if (workspace > 0) {
                history.setOffsetY(mathView.getOffsetY());
                saveHistory(history, workspace);
            }

            switchWorkspace(ws);
            // The field is updated after the switch; switchWorkspace is given the new number
            // directly, so it does not read this field.
            workspace = ws;
        }
    }

    /**
     * Order matters: the history is loaded first, then its saved offset and index are applied. The
     * controller is reset before setSelection so the selection is applied to a cleared controller,
     * and onRefresh comes last.
     */
    private void switchWorkspace(int ws) {
        loadHistory(history, ws);
        mathView.setOffsetY(history.getOffsetY());
        mathController.reset();
        mathController.setSelection(history.getIndex(), null);
        mathController.onRefresh();
    }

    /**
     * Uses the same naming as loadHistory, so workspaces 0 and 1 share the "history" file. Each
     * call replaces the file, and any JSON or IO failure is only logged.
     */
    private void saveHistory(MathHistory h, int ws) {
        FileOutputStream fos = null;
        try {
            String json = h.toJson();
            String name = "history";
            if (ws > 1) {
                name += ws;
            }
            fos = openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(json.getBytes(StandardCharsets.UTF_8));
            fos.flush();
        } catch (JSONException | IOException ex) {
            Log.e("FracActivity", ex.getMessage(), ex);
        } finally {
            closeQuietly(fos);
        }
    }

    @Override
    public void onOffsetChanged(int h, int oy) {
        mathView.setBottomHeight(h, oy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These two run before super.onCreate, so they act ahead of the base activity's own setup.
        StartupProcessor.process(this);
        LaunchInit.init(this);

        super.onCreate(savedInstanceState);
        WindowCompat.enableEdgeToEdge(getWindow());
        setContentView(R.layout.frac_activity);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.calculator_name);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_app);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mathView = findViewById(R.id.mathView);
        progressBar = findViewById(R.id.progress);
        errorFab = findViewById(R.id.errorFab);
        errorFab.setOnClickListener(new ErrorFabListener(this));
        // The view model is configured before its result and error observers are attached.
        viewModel = new ViewModelProvider(this).get(MathViewModel.class);
        viewModel.setConfig(AppState.displaySettings);
        viewModel.setDisplayMetrics(getResources().getDisplayMetrics());
        viewModel.setSettings(mathView.getMathStyle());
        viewModel.getResult().observe(this, new ResultObserver(this));
        viewModel.getError().observe(this, new ErrorObserver(this));

        exprText = findViewById(R.id.exprText);
        history = new MathHistory();
        mathController = new MathController(history, exprText, mathView, viewModel);
        mathController.setHistoryLimit(LicenseState.getHistoryLimit());

        // Filters run in array order: MathInputFilter first, then the controller, which also acts
        // as an InputFilter.
        InputFilter[] inp = new InputFilter[2];
        inp[0] = new MathInputFilter();
        inp[1] = mathController;
        exprWatcher = new ExprTextWatcher(exprText, inp);
        exprWatcher.setMathInput(mathController);
        mathView.setMathViewListener(mathController);
        bindExprInput(exprText);
        // bottomSheet is set up by the base activity.
        mathController.setKeyboard(bottomSheet);

        setupDefaults();

        findViewById(R.id.fabAdd).setOnClickListener(new AddClickListener(this));

        saveTextLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ContentUriCallback(this));
        loadLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UriResultCallback(this));

        // Either ad object may be null, so later uses of adManager and adBanner check for null
        // first.
        adManager = AdUtils.createAdInterstitial2(this);

        adBanner = AdUtils.createAdContainer2(findViewById(R.id.mathLayout));
        adBanner.onCreate();
    }

    /**
     * Expects the base menu to contain menuLoad and menuSave, each with a submenu. The library and
     * text options are added to those submenus here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        MenuItem loadMenu = menu.findItem(R.id.menuLoad);
        loadMenu.setVisible(true);
        Menu loadSubmenu = loadMenu.getSubMenu();
        MenuItem loadItem = loadSubmenu.add(R.string.load_from_library_menu);
        loadItem.setOnMenuItemClickListener(new LoadFromLibraryListener(this));
        loadItem = loadSubmenu.add(R.string.load_as_text_menu);
        loadItem.setOnMenuItemClickListener(new LoadAsTextListener(this));

        MenuItem saveMenu = menu.findItem(R.id.menuSave);
        saveMenu.setVisible(true);
        Menu saveSubmenu = saveMenu.getSubMenu();
        MenuItem saveItem = saveSubmenu.add(R.string.save_to_library_menu);
        saveItem.setOnMenuItemClickListener(new SaveToLibraryListener(this));
        MenuItem item = saveSubmenu.add(R.string.save_as_text_menu);

        // An action provider already on the item is reused; only when none exists is a new one
        // attached.
        ShareActionProvider sp = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        if (sp == null) {
            sp = new ShareActionProvider(this);
            MenuItemCompat.setActionProvider(item, sp);
        }
        setupShareAction(item, sp);

        return result;
    }

    /**
     * Sets up a plain-text send intent whose title and subject are the activity title plus ".txt",
     * e.g. "Fractions" becomes "Fractions.txt". The same intent goes to both the provider and the
     * click listener.
     */
    private void setupShareAction(MenuItem item, ShareActionProvider sp) {
        if (sp != null) {
            Intent serviceIntent = new Intent(Intent.ACTION_SEND);
            serviceIntent.setType("text/plain");
            serviceIntent.putExtra(Intent.EXTRA_TITLE, getTitle() + ".txt");
            serviceIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle() + ".txt");
            sp.setShareHistoryFileName("share_history_text.xml");
            sp.setShareIntent(serviceIntent);
            item.setOnMenuItemClickListener(new ShareMenuListener(this, serviceIntent));
        }
    }

    @Override
    public void onDestroy() {
        if (adBanner != null) {
            adBanner.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the "Screen" source that onResume registers, as a PNG, through a chooser.
        if (item.getItemId() == R.id.menuShare) {
            Intent chooserIntent = Intent.createChooser(
                    ShareContentProvider.createShareIntent("Screen", "image/png"), null
            );
            startActivity(chooserIntent);
            return true;
        }
        if (item.getItemId() == R.id.menuLibrary) {
            startActivity(new Intent(this, LibraryPagerActivity.class).putExtra("group", 0));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adBanner != null) {
            adBanner.onPause();
        }
        super.onPause();
    }

    /**
     * Refocuses the expression field and syncs its text into the controller. It also re-registers
     * both share sources on every resume so they point at this instance's history and view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adBanner != null) {
            adBanner.onResume();
        }
        exprText.requestFocus();
        exprWatcher.onFocus(exprText);
        mathController.setText(exprText.getText());

        ShareContentProvider.registerSource("Text",
                new TextShareSource(this, history));
        ShareContentProvider.registerSource("Screen",
                new ScreenShareSource(this, mathView));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // launchCount is set to 1 just before each banner load.
        if (adBanner != null) {
            AppState.launchCount = 1;
            adBanner.loadAd();
        }
    }

    @Override
    public String getExpressionText() {
        return history.getText();
    }

    @Override
    public MathInput getMathInput() {
        return mathController;
    }
}
