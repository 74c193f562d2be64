/*
 * Tests the library's storage from the outside: the content provider's insert, query, update and
 * delete, DAO reads and writes, the status rules that decide which rows are loaded or exported,
 * the JSON text export, and opening a hand-built version-9 database file. Database work goes
 * through onDb, which hands a FutureTask to the database's own background runner and blocks for
 * its result. LiveData queries go through valueOf, which subscribes and pumps the main looper
 * until a value arrives. After each test the shared database singleton is closed and cleared, so
 * the next test's db() opens it again instead of reusing a closed handle.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.library.Expression;
import app.library.ExpressionSummary;
import app.library.FunctionRecord;
import app.library.LibraryItem;
import app.library.TextFileExportTask;

@RunWith(RobolectricTestRunner.class)
public class LibraryStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closing alone would leave the static field pointing at a closed database; setting it to null
     * makes getInstance build a new one for the next test.
     */
    @After
    public void closeDatabase() {
        if (LibraryDatabase.instance != null) {
            LibraryDatabase.instance.close();
            LibraryDatabase.instance = null;
        }
    }

    /**
     * Goes through getInstance on every call, so it always returns the current singleton,
     * including one reopened after closeDatabase.
     */
    private LibraryDatabase db() {
        return LibraryDatabase.getInstance(context);
    }

    /** Runs on the library's database thread, as the app's writes do. */
    private <T> T onDb(Callable<T> work) throws Exception {
        // The FutureTask carries both the result and any exception back to the test thread; get
        // rethrows a failure wrapped in ExecutionException and gives up with TimeoutException
        // after 10 seconds.
        FutureTask<T> task = new FutureTask<>(work);
        db().runInBackground(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static <T> T valueOf(LiveData<T> live) throws InterruptedException {
        // An observer is needed for the LiveData to become active and start its query; the empty
        // lambda only serves that purpose.
        live.observeForever(value -> { });
        // Polls at most 200 times, about 2 seconds, idling the main looper each round so posted
        // values are delivered; if nothing arrives it returns null, which reads the same as a null
        // value.
        for (int i = 0; i < 200 && live.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return live.getValue();
    }

    private static LibraryItem constant(String name, String subscript, String expression, int status) {
        LibraryItem item = new LibraryItem();
        item.name = name;
        item.subscript = subscript;
        item.expression = expression;
        // The description is derived from the name, e.g. "p" gives "p constant".
        item.description = name + " constant";
        item.status = status;
        return item;
    }

    @Test
    public void providerAnswersQueryInsertUpdateDelete() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "g");
        values.put("subscript", "0");
        values.put("expression", "9.8");
        // The returned row Uri ends in the new row's id, which the query below compares against
        // the _id column.
        Uri row = resolver.insert(LibraryContract.Constants.getContentUri(), values);

        // formula and type are not columns that were inserted; the provider builds them, so name
        // "g", subscript "0" and expression "9.8" come back as "g[0]=9.8" with type "c", and
        // status reads 0 because it was never set.
        try (Cursor c = resolver.query(LibraryContract.Constants.getContentUri(), new String[]{"_id", "formula", "type", "status"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(ContentUris.parseId(row), c.getLong(0));
            assertEquals("g[0]=9.8", c.getString(1));
            assertEquals("c", c.getString(2));
            assertEquals(0, c.getInt(3));
        }
        values.clear();
        values.put("expression", "9.81");
        assertEquals(1, resolver.update(row, values, null, null));
        // Reading back through the DAO on the database thread shows the provider update reached
        // the same table the app uses.
        LibraryItem stored = onDb(() -> db().constantDao().findByName("g", "0"));
        assertEquals("9.81", stored.expression);

        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(LibraryContract.Constants.getContentUri(), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void savedExpressionIsListedAndReadBack() throws Exception {
        Expression expression = new Expression();
        expression.name = "Half";
        expression.expression = "1/2+1/3";
        expression.description = "two fractions";
        expression.type = "e";
        long id = onDb(() -> db().expressionDao().insert(expression));

        List<ExpressionSummary> listed = (List<ExpressionSummary>) valueOf(db().expressionDao().observeByName("e"));
        assertEquals(1, listed.size());
        assertEquals(id, listed.get(0).id);
        assertEquals("Half", listed.get(0).name);
        Expression read = (Expression) valueOf(db().expressionDao().observeById(id));
        assertEquals("1/2+1/3", read.expression);
        assertEquals("two fractions", read.description);

        // deleteById returns a boxed count, unboxed here so assertEquals compares ints.
        assertEquals(1, (int) onDb(() -> db().expressionDao().deleteById(id)));
        assertNull(onDb(() -> db().expressionDao().findByNameAndType("Half", "e")));
    }

    @Test
    public void disabledItemsAreLeftOutOfTheRowsTheEngineLoads() throws Exception {
        long pi = onDb(() -> db().constantDao().insert(constant("p", "", "3.14", 0)));
        onDb(() -> db().constantDao().insert(constant("q", "", "2", 0)));
        FunctionRecord f = new FunctionRecord();
        f.name = "sq";
        f.params = "x";
        f.expression = "x^2";
        long fi = onDb(() -> db().functionDao().insert(f));

        // onDb needs a Callable, so these void updates are wrapped in lambdas that return null.
        onDb(() -> { db().constantDao().updateStatus(new LibraryDatabase.ItemStatus(pi, 1)); return null; });
        onDb(() -> { db().functionDao().apply(new LibraryDatabase.ItemStatus(fi, 1)); return null; });

        // Only rows with status 0 reach the engine: p was set to 1, so just q is left, and the
        // function list is empty once sq is set to 1.
        List<LibraryItem> constants = (List<LibraryItem>) valueOf(db().constantDao().observeAllRows());
        assertEquals(1, constants.size());
        assertEquals("q", constants.get(0).name);
        assertTrue(((List) valueOf(db().functionDao().getLive())).isEmpty());
        // The summary list still shows disabled rows; with an empty subscript the name reads
        // "p=3.14" and carries status 1.
        List<ExpressionSummary> listed = (List<ExpressionSummary>) valueOf(db().constantDao().observeAll());
        assertEquals("p=3.14", listed.get(0).name);
        assertEquals(1, listed.get(0).status);
    }

    @Test
    public void exportHoldsTheLibraryExceptHiddenRows() throws Exception {
        // g has status 1 and h status 2; the export below holds only g, so status 1 rows are
        // written with their status while status 2 rows are dropped.
        onDb(() -> db().constantDao().insert(constant("g", "0", "9.8", 1)));
        onDb(() -> db().constantDao().insert(constant("h", "", "1", 2)));
        FunctionRecord f = new FunctionRecord();
        f.name = "hyp";
        f.params = "a,b";
        // The function body is stored as a JSON object; the export keeps its text and drops count
        // and selected.
        f.expression = "{\"text\":\"sqrt(a^2+b^2)\",\"count\":1,\"selected\":0}";
        onDb(() -> db().functionDao().insert(f));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTitle("Library");
        TextFileExportTask export = new TextFileExportTask(activity);
        // The file name comes from the activity title plus ".txt".
        assertEquals("Library.txt", export.getTitle());
        File file = new File(context.getCacheDir(), export.getTitle());
        // The export reads the database, so it is run on the database thread like the app's own
        // work.
        onDb(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                export.writeTo(out);
            }
            return null;
        });
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray constants = json.getJSONArray("constants");
        assertEquals(1, constants.length());
        JSONObject g = constants.getJSONObject(0);
        assertEquals("g", g.getString("name"));
        assertEquals("0", g.getString("subscript"));
        assertEquals("9.8", g.getString("expression"));
        assertEquals(1, g.getInt("status"));
        JSONObject body = json.getJSONArray("functions").getJSONObject(0).getJSONObject("expression");
        assertEquals("sqrt(a^2+b^2)", body.getString("text"));
        assertFalse(body.has("count") || body.has("selected"));
        assertEquals(0, json.getJSONArray("expressions").length());
    }

    @Test
    public void version9FileOfTheProviderIsTakenOver() throws Exception {
        // Builds a version-9 library.db by hand before the singleton opens it, so the first db()
        // call below has to take over this file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("library.db"), null);
        old.execSQL("CREATE TABLE constants (_id INTEGER PRIMARY KEY,name TEXT,subscript TEXT,expression TEXT,description TEXT,modified INTEGER,status INTEGER NOT NULL DEFAULT 0,category TEXT,owner TEXT)");
        old.execSQL("CREATE TABLE functions (_id INTEGER PRIMARY KEY,name TEXT,params TEXT,expression TEXT,description TEXT,modified INTEGER,status INTEGER NOT NULL DEFAULT 0,category TEXT,owner TEXT,args TEXT)");
        old.execSQL("CREATE TABLE expressions (_id INTEGER PRIMARY KEY,name TEXT,expression TEXT,description TEXT,modified INTEGER,type TEXT)");
        // Constant with a fixed _id of 7 and no modified value; the function row gets its id from
        // SQLite and has modified 5.
        old.execSQL("INSERT INTO constants (_id,name,subscript,expression) VALUES (?,?,?,?)", new Object[]{7, "g", "0", "9.8"});
        old.execSQL("INSERT INTO functions (name,params,expression,modified) VALUES (?,?,?,?)", new Object[]{"sq", "x", "x^2", 5});
        old.setVersion(9);
        old.close();

        List<LibraryItem> constants = onDb(() -> db().constantDao().getAllRows());
        assertEquals(1, constants.size());
        assertEquals(7, constants.get(0).id);
        assertEquals("9.8", constants.get(0).expression);
        // The id survives the takeover and the missing modified value reads as 0.
        assertEquals(0, constants.get(0).modified);
        assertEquals("x^2", onDb(() -> db().functionDao().findByName("sq")).expression);
    }
}
