/*
 * Robolectric tests that drive the library screens by clicking views and toolbar menu items.
 * LibraryPagerActivity lists the entries of one group (0 holds constants, 1 functions), and
 * LibraryDetailsActivity edits one entry. Results are checked through toasts, dialogs, field
 * errors and database rows. Each test starts as if past the start screen, with an unlicensed state
 * loaded from empty preferences, and the database singleton is closed afterwards. Saving, loading
 * and checking names finish asynchronously, so the helpers pump the main looper while they wait.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.net.Uri;
import android.database.Cursor;
import android.provider.OpenableColumns;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import java.io.InputStream;

import org.json.JSONObject;

import us.evveno.android.util.ShareContentProvider;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.config.DisplaySettings;
import app.eval.EvalState;
import app.library.ExpressionSummary;
import app.mathview.Caret;
import app.mathview.MathLoader;
import calc.CalcContext;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppState;
import app.core.LicenseState;
import app.core.SettingsUtil;
import app.library.LibraryItem;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void started() {
        AppState.initialized = true; // as after the start screen
        LicenseState.loadLicense(SettingsUtil.getPreferences(app)); // nothing stored: not licensed
    }

    @After
    public void closeDatabase() {
        // The static instance is closed and cleared so that the next test does not get it back.
        if (LibraryDatabase.instance != null) {
            LibraryDatabase.instance.close();
            LibraryDatabase.instance = null;
        }
    }

    /**
     * Runs the work on the database's background runner and blocks for up to 10 s without idling
     * the main looper. It suits DAO calls that need nothing delivered on that thread.
     */
    private <T> T onDb(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        LibraryDatabase.getInstance(app).runInBackground(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, idling the main looper each round. The final
        // assertTrue makes a timeout fail the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        // About 100 ms of idling and sleeping, so background work can post its results and the
        // main looper can run them.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static <A extends Activity> A start(Class<A> type, Intent intent) throws InterruptedException {
        // setup() takes the activity through its start-up lifecycle into the resumed state; idle()
        // then lets its first loads arrive.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the toolbar's menu item with this title, as a tap on it does. */
    private static void clickMenu(Activity activity, String title) {
        // Items are looked up in the activity's toolbar menu, found by R.id.toolbar.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals is used because a menu title is a CharSequence, not necessarily a
            // String.
            if (title.contentEquals(item.getTitle())) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        // A missing title fails the test instead of clicking nothing.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * setText runs the field's text watchers, so field errors such as "This name is reserved"
     * appear at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private LibraryPagerActivity openLibrary(int group) throws InterruptedException {
        // The "group" extra picks the pager's page: 0 for constants, 1 for functions.
        return start(LibraryPagerActivity.class, new Intent(app, LibraryPagerActivity.class).putExtra("group", group));
    }

    /** The list of the pager's current page. */
    private static ListView list(LibraryPagerActivity pager) {
        return pager.findViewById(android.R.id.list);
    }

    @Test
    public void addEditAndDeleteAConstant() throws Exception {
        LibraryPagerActivity pager = openLibrary(0);
        // resetButton on the pager starts LibraryDetailsActivity for a new entry.
        pager.findViewById(R.id.resetButton).performClick();
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(LibraryDetailsActivity.class.getName(), next.getComponent().getClassName());
        LibraryDetailsActivity details = start(LibraryDetailsActivity.class, next);
        type(details, R.id.name, "k");
        type(details, R.id.expression, "3/4");
        type(details, R.id.description, "three quarters");
        clickMenu(details, "Save");
        LibraryDetailsActivity added = details;
        // Save finishes the activity once the row is stored, which happens asynchronously, so the
        // test waits for isFinishing.
        waitFor(added::isFinishing);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        LibraryItem k = onDb(() -> LibraryDatabase.getInstance(app).constantDao().findByName("k", ""));
        assertEquals("3/4", k.expression);

        ListView rows = list(pager);
        // The count minus header and footer views is the number of entries.
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        int position = rows.getHeaderViewsCount();
        // Clicking the first entry row starts the details screen for that stored row.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getItemIdAtPosition(position));
        details = start(LibraryDetailsActivity.class, shadowOf(pager).getNextStartedActivity());
        EditText value = details.findViewById(R.id.expression);
        // The stored values fill the fields only after they load, so the test waits before
        // editing.
        waitFor(() -> value.getText().toString().equals("3/4"));
        type(details, R.id.expression, "5/4");
        clickMenu(details, "Save");
        LibraryDetailsActivity edited = details;
        waitFor(edited::isFinishing);
        assertEquals("5/4", onDb(() -> LibraryDatabase.getInstance(app).constantDao().findByName("k", "")).expression);

        // Opens the details screen directly with the row's id, without going through the list.
        details = start(LibraryDetailsActivity.class, new Intent(app, LibraryDetailsActivity.class).putExtra("group", 0).putExtra("id", k.id));
        clickMenu(details, "Delete");
        LibraryDetailsActivity deleted = details;
        waitFor(deleted::isFinishing);
        idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(onDb(() -> LibraryDatabase.getInstance(app).constantDao().findByName("k", "")));
    }

    private LibraryDetailsActivity newEntry(int group) throws InterruptedException {
        // Id -1 opens the details screen with no stored row, so Save adds a new entry.
        return start(LibraryDetailsActivity.class, new Intent(app, LibraryDetailsActivity.class).putExtra("group", group).putExtra("id", -1L));
    }

    private static String shown(DetailsFragment fragment) {
        // The first history item is a Caret. Its node's text is the computed line, or null when
        // nothing has been computed yet.
        Caret line = (Caret) fragment.history.getItems().get(0);
        return line.getNode() == null ? null : line.getNode().toText(false);
    }

    @Test
    public void addAFunctionAndTryItOnArgumentValues() throws Exception {
        LibraryPagerActivity pager = openLibrary(1);
        pager.findViewById(R.id.resetButton).performClick();
        LibraryDetailsActivity details = start(LibraryDetailsActivity.class, shadowOf(pager).getNextStartedActivity());
        type(details, R.id.name, "tri");
        type(details, R.id.params, "a,b");
        type(details, R.id.expression, "a*b/2");
        // Try opens the fragment tagged "test", with one input field per parameter: two for "a,b".
        clickMenu(details, "Try");
        idle();
        FunctionInputFragment test = (FunctionInputFragment) details.getSupportFragmentManager().findFragmentByTag("test");
        LinearLayout args = details.findViewById(R.id.argList);
        assertEquals(2, args.getChildCount());
        ((TextInputLayout) args.getChildAt(0)).getEditText().setText("3");
        ((TextInputLayout) args.getChildAt(1)).getEditText().setText("5");
        // 3*5/2 = 15/2, which this screen shows as the mixed number 7 1/2.
        waitFor(() -> "tri(3, 5)=7 1/2".equals(shown(test)));

        clickMenu(details, "Done");
        idle();
        // After Done the editor still holds the expression as typed.
        assertEquals("a*b/2", ((EditText) details.findViewById(R.id.expression)).getText().toString());
        clickMenu(details, "Save");
        LibraryDetailsActivity saved = details;
        waitFor(saved::isFinishing);
        assertEquals("a,b", onDb(() -> LibraryDatabase.getInstance(app).functionDao().findByName("tri")).params);
    }

    @Test
    public void aNameInUseAsksToOverwrite() throws Exception {
        LibraryItem k = new LibraryItem();
        k.name = "k";
        k.subscript = "";
        k.expression = "1";
        onDb(() -> LibraryDatabase.getInstance(app).constantDao().insert(k));
        LibraryDetailsActivity details = newEntry(0);
        type(details, R.id.name, "k");
        type(details, R.id.expression, "2");
        clickMenu(details, "Save");
        // The name check runs before saving; when the name is taken, a dialog asks instead of
        // saving.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("An entry with this name exists. Overwrite it?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming replaces the existing row, so there is still one row, now with the value "2".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        List<LibraryItem> rows = onDb(() -> LibraryDatabase.getInstance(app).constantDao().getAllRows());
        assertEquals(1, rows.size());
        assertEquals("2", rows.get(0).expression);
    }

    @Test
    public void aRejectedNameIsRefused() throws Exception {
        LibraryDetailsActivity details = newEntry(0);
        type(details, R.id.name, "x");
        type(details, R.id.expression, "2");
        EditText name = details.findViewById(R.id.name);
        // The error is set while typing, before any Save.
        assertEquals("This name is reserved", name.getError().toString());
        clickMenu(details, "Save");
        idle();
        // Save with a refused name only shows a toast and stores nothing.
        assertEquals("The name is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(onDb(() -> LibraryDatabase.getInstance(app).constantDao().getAllRows()).isEmpty());

        // a function name takes letters only, at most 10; the parameters are distinct variables
        details = newEntry(1);
        type(details, R.id.name, "abcdefghijk");
        // The name field keeps 10 of the 11 letters typed.
        assertEquals("abcdefghij", ((EditText) details.findViewById(R.id.name)).getText().toString());
        type(details, R.id.params, "a,a");
        clickMenu(details, "Save");
        idle();
        // The repeated parameter is reported on the params field after Save.
        assertEquals("a is already in the list", ((EditText) details.findViewById(R.id.params)).getError().toString());
        type(details, R.id.params, "a,*");
        assertEquals("* is not a variable", ((EditText) details.findViewById(R.id.params)).getError().toString());
        assertEquals("The name is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importAFileThroughTheMenu() throws Exception {
        File file = new File(app.getCacheDir(), "constants.txt");
        // The file holds a constant with a subscript and a description, plus one function. Both
        // are imported, but only the constant shows on page 0.
        Files.write(file.toPath(), "# speed of sound\ndef v[s] = 343\ndef sq(x) {\nx^2\n}\n".getBytes(StandardCharsets.UTF_8));
        LibraryPagerActivity pager = openLibrary(0);
        clickMenu(pager, "Import");
        // Import starts a chooser around a GET_CONTENT intent. receiveResult then hands back the
        // file's Uri as the picked content.
        ShadowActivity.IntentForResult pick = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(pager).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> "Imported 2 entries".equals(ShadowToast.getTextOfLatestToast()));
        ListView rows = list(pager);
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // The row's summary joins name[subscript] and the value; the value keeps its leading
        // space.
        assertEquals("v[s]= 343", ((ExpressionSummary) rows.getItemAtPosition(rows.getHeaderViewsCount())).name);
    }

    @Test
    public void theLibraryIsSharedAsJsonFromTheMenu() throws Exception {
        LibraryItem k = new LibraryItem();
        k.name = "k";
        k.subscript = "";
        k.expression = "3/4";
        onDb(() -> LibraryDatabase.getInstance(app).constantDao().insert(k));
        LibraryPagerActivity pager = openLibrary(0);
        Menu menu = ((Toolbar) pager.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.shareMenuItem).isVisible());
        assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.shareMenuItem)) instanceof ShareActionProvider);
        // The share Uri for "Library" reports the display name Library.txt.
        Uri uri = ShareContentProvider.getUri("Library");
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Library.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        String json;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            Thread.sleep(1000); // the host's pipe does not wait for the writer
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The shared content is the library as JSON, here holding the one stored constant.
        assertEquals("3/4", new JSONObject(json).getJSONArray("constants").getJSONObject(0).getString("expression"));
    }

    @Test
    public void aDisabledItemIsNoLongerKnownToTheCalculator() throws Exception {
        LibraryItem k = new LibraryItem();
        k.name = "k";
        k.subscript = "";
        k.expression = "3/4";
        onDb(() -> LibraryDatabase.getInstance(app).constantDao().insert(k));
        LibraryPagerActivity pager = openLibrary(0);
        ListView rows = list(pager);
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        int position = rows.getHeaderViewsCount();
        // The row's R.id.action checkbox is checked while the entry is enabled. Clicking it stores
        // status 1 and shows a toast.
        CheckBox enabled = rows.getAdapter().getView(position, null, rows).findViewById(R.id.action);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        waitFor(() -> "Disabled in the calculator".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals(1, ((LibraryItem) onDb(() -> LibraryDatabase.getInstance(app).constantDao().getAllRows()).get(0)).status);
        // A fresh LibraryManager no longer offers the disabled constant.
        CalcContext library = libraryOf(new LibraryManager(app));
        assertNull(library.getVar(new calc.Variable("k", null)));

        // the calculator itself takes the library only when licensed and units are shown
        DisplaySettings settings = new DisplaySettings();
        settings.setShowUnits(true);
        // started() loaded no license, so even with units shown the calculator's state has no
        // library constant "c".
        EvalState state = new MathLoader(settings, app).createState();
        assertNull(state.getVar(new calc.Variable("c", null)));
    }

    /**
     * Like LibraryManagerTest's helper, but it waits with no time limit until getLibrary returns.
     */
    private static CalcContext libraryOf(LibraryManager manager) throws Exception {
        FutureTask<CalcContext> task = new FutureTask<>(manager::getLibrary);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }
}
