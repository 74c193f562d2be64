/*
 * Drives the calculator's toolbar into the library screens and checks two things. First, a
 * worksheet line saved under a name comes back when it is picked again. Second, while unlicensed,
 * a constant stored in the library does not change how the calculator reads its name. Helpers
 * click menu entries by title, launch the activity the app just asked for, and read results from
 * the stored history file or from the worksheet's last line. Every user step is followed by
 * AppStart.settle, so posted and background work has run before the next assertion; close hands
 * all teardown to AppStart after each test.
 */
package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.library.LibraryItem;
import us.evveno.android.frac.edu.R;
import us.evveno.android.lib.LibraryDatabase;
import us.evveno.android.lib.LibraryDetailsActivity;
import us.evveno.android.lib.LibraryPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class LibraryFromCalculatorTest {

    /**
     * Runs after every test, whether it passed or failed, so activities opened by one test are
     * handed to AppStart.closeAll before the next test starts.
     */
    @After
    public void close() {
        AppStart.closeAll();
    }

    /** Clicks the item with this title in the toolbar's menu or one of its submenus. */
    private static boolean clickMenu(Menu menu, String title) {
        // Depth-first search: an item's own title is compared before its submenu is searched, so a
        // top-level entry wins over a submenu entry with the same title. It returns false only
        // when no item anywhere in the tree matches.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares against the CharSequence title itself, so a styled title
            // matches the same plain text.
            if (title.contentEquals(item.getTitle())) {
                // The cast is needed because performItemAction is declared only on MenuBuilder;
                // its result says whether the item's action ran.
                return ((MenuBuilder) menu).performItemAction(item, 0);
            }
            if (item.hasSubMenu() && clickMenu(item.getSubMenu(), title)) {
                return true;
            }
        }
        return false;
    }

    private static void clickMenu(Activity activity, int toolbar, String title) {
        // Settling before the click lets the toolbar menu be built; settling after it lets the
        // click's effects, such as a started activity or a saved file, finish before the caller
        // checks them. The title is the assertion message, so a missing entry fails by name.
        AppStart.settle();
        assertTrue(title, clickMenu(((Toolbar) activity.findViewById(toolbar)).getMenu(), title));
        AppStart.settle();
    }

    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        // Fails fast if the intent the app produced targets another activity class, before
        // anything is launched from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = AppStart.open(type, intent).get();
        AppStart.settle();
        return activity;
    }

    private static String workspaceFile() throws Exception {
        // Reads the first workspace's "history" file from the app's files directory; the test
        // parses it as a JSON object whose "items" array holds the lines' text.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "history");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The result the worksheet shows on its last line. */
    private static String shownLast(FracActivity calculator) throws Exception {
        // MathView's document field is private, so it is read by reflection to reach the laid-out
        // lines.
        java.lang.reflect.Field field = us.evveno.android.math.MathView.class.getDeclaredField("document");
        field.setAccessible(true);
        app.mathview.MathBlockLayout document = (app.mathview.MathBlockLayout) field.get(calculator.findViewById(R.id.mathView));
        app.mathview.Caret line = document.getItem(document.getItems().size() - 1).caret;
        // A line with no node gives "error: " plus the error's message, or null when it has no
        // error either; otherwise the node's text, line and result, such as "2k=2*k".
        if (line.getNode() == null) {
            return line.getError() == null ? null : "error: " + line.getError().throwable.getMessage();
        }
        return line.getNode().toText(false);
    }

    /** The list position of the row with this title. */
    private static int rowOf(ListView rows, String title) {
        // Rows that are not ExpressionSummary items are skipped. A missing title throws instead of
        // returning -1, so the test fails with that title.
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof app.library.ExpressionSummary && title.equals(((app.library.ExpressionSummary) item).name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void saveTheWorksheetToTheLibraryAndLoadItBack() throws Exception {
        FracActivity calculator = AppStart.startApp();
        // The add button opens a new empty line, so the typed text is a line of its own.
        AppStart.settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        AppStart.type(calculator, "1/2+1/3");
        clickMenu(calculator, R.id.app_toolbar, "Save to library");
        LibraryPagerActivity list = start(LibraryPagerActivity.class, shadowOf(calculator).getNextStartedActivity());
        assertEquals("Save to library", list.getTitle().toString());
        // The reset button moves straight on to the details screen and finishes the list.
        list.findViewById(R.id.resetButton).performClick();
        LibraryDetailsActivity details = start(LibraryDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(list.isFinishing());
        assertEquals("Save expression", details.getTitle().toString());
        ((EditText) details.findViewById(R.id.name)).setText("Halves");
        clickMenu(details, R.id.toolbar, "Save");
        // Saving runs through posted work, so settling is repeated up to 20 rounds until the
        // details screen finishes, rather than only once.
        for (int i = 0; i < 20 && !details.isFinishing(); i++) {
            AppStart.settle();
        }
        assertTrue(details.isFinishing());

        // Typing "*7" first changes the line away from the saved text, so the last check passes
        // only if loading put "1/2+1/3" back as the last line.
        AppStart.type(calculator, "*7");
        clickMenu(calculator, R.id.app_toolbar, "Load from library");
        // Loading is started for a result, so the request intent is kept to pair the picker's
        // answer with it later.
        ShadowActivity.IntentForResult pick = shadowOf(calculator).getNextStartedActivityForResult();
        LibraryPagerActivity open = start(LibraryPagerActivity.class, pick.intent);
        assertEquals("Load from library", open.getTitle().toString());
        ListView rows = open.findViewById(android.R.id.list);
        int position = rowOf(rows, "Halves");
        // performItemClick needs a row view; the adapter builds one for that position.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getItemIdAtPosition(position));
        AppStart.settle();
        assertTrue(open.isFinishing());
        ShadowActivity opened = shadowOf(open);
        // The picker's result code and data are handed to the calculator explicitly through
        // receiveResult.
        shadowOf(calculator).receiveResult(pick.intent, opened.getResultCode(), opened.getResultIntent());
        AppStart.settle();
        org.json.JSONArray lines = new org.json.JSONObject(workspaceFile()).getJSONArray("items");
        assertEquals("1/2+1/3", lines.getString(lines.length() - 1));
    }

    @Test
    public void theCalculatorMenuOpensTheLibraryWhereAConstantIsDisabled() throws Exception {
        LibraryItem k = new LibraryItem();
        k.name = "k";
        k.subscript = "";
        k.expression = "3/4";
        // The constant is inserted through the database's background runner before the app starts.
        // Waiting on the FutureTask, for at most 10 seconds, makes sure the row exists before the
        // library list is built.
        FutureTask<Long> insert = new FutureTask<>(() -> LibraryDatabase.getInstance(RuntimeEnvironment.getApplication()).constantDao().insert(k));
        LibraryDatabase.getInstance(RuntimeEnvironment.getApplication()).runInBackground(insert);
        insert.get(10, TimeUnit.SECONDS);
        // a licence check said "not licensed": the calculator starts unlicensed, with no check still running
        app.core.SettingsUtil.saveNoAdsState(app.core.SettingsUtil.getPreferences(RuntimeEnvironment.getApplication()), "visible");

        FracActivity calculator = AppStart.startApp();
        clickMenu(calculator, R.id.app_toolbar, "Library");
        LibraryPagerActivity library = start(LibraryPagerActivity.class, shadowOf(calculator).getNextStartedActivity());
        ListView rows = library.findViewById(android.R.id.list);
        // A constant's row is titled by its name and expression joined by "=".
        int position = rowOf(rows, "k=3/4");
        // The row's CheckBox is built checked for an enabled constant; clicking it disables k.
        CheckBox enabled = rows.getAdapter().getView(position, null, rows).findViewById(R.id.action);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        AppStart.settle();
        library.finish();

        // unlicensed, the calculator never takes the library: k stays an unknown
        AppStart.settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        AppStart.type(calculator, "2k");
        // k stays a symbol, so the line only rewrites as "2*k" and is not worked out to a number.
        assertEquals("2k=2*k", shownLast(calculator));
    }
}
