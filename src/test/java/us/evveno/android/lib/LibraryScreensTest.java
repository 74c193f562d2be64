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
import android.widget.ListView;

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
        if (LibraryDatabase.instance != null) {
            LibraryDatabase.instance.close();
            LibraryDatabase.instance = null;
        }
    }

    private <T> T onDb(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        LibraryDatabase.getInstance(app).runInBackground(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static <A extends Activity> A start(Class<A> type, Intent intent) throws InterruptedException {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the toolbar's menu item with this title, as a tap on it does. */
    private static void clickMenu(Activity activity, String title) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private LibraryPagerActivity openLibrary(int group) throws InterruptedException {
        return start(LibraryPagerActivity.class, new Intent(app, LibraryPagerActivity.class).putExtra("group", group));
    }

    /** The list of the pager's current page. */
    private static ListView list(LibraryPagerActivity pager) {
        return pager.findViewById(android.R.id.list);
    }

    @Test
    public void addEditAndDeleteAConstant() throws Exception {
        LibraryPagerActivity pager = openLibrary(0);
        pager.findViewById(R.id.resetButton).performClick();
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(LibraryDetailsActivity.class.getName(), next.getComponent().getClassName());
        LibraryDetailsActivity details = start(LibraryDetailsActivity.class, next);
        type(details, R.id.name, "k");
        type(details, R.id.expression, "3/4");
        type(details, R.id.description, "three quarters");
        clickMenu(details, "Save");
        LibraryDetailsActivity added = details;
        waitFor(added::isFinishing);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        LibraryItem k = onDb(() -> LibraryDatabase.getInstance(app).constantDao().findByName("k", ""));
        assertEquals("3/4", k.expression);

        ListView rows = list(pager);
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        int position = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getItemIdAtPosition(position));
        details = start(LibraryDetailsActivity.class, shadowOf(pager).getNextStartedActivity());
        EditText value = details.findViewById(R.id.expression);
        waitFor(() -> value.getText().toString().equals("3/4"));
        type(details, R.id.expression, "5/4");
        clickMenu(details, "Save");
        LibraryDetailsActivity edited = details;
        waitFor(edited::isFinishing);
        assertEquals("5/4", onDb(() -> LibraryDatabase.getInstance(app).constantDao().findByName("k", "")).expression);

        details = start(LibraryDetailsActivity.class, new Intent(app, LibraryDetailsActivity.class).putExtra("group", 0).putExtra("id", k.id));
        clickMenu(details, "Delete");
        LibraryDetailsActivity deleted = details;
        waitFor(deleted::isFinishing);
        idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(onDb(() -> LibraryDatabase.getInstance(app).constantDao().findByName("k", "")));
    }
}
