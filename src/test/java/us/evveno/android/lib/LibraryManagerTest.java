/*
 * Robolectric tests of the calculator's library. Rows reach the LibraryDatabase singleton in one
 * of three ways: through its DAOs, through the content provider, or through LibraryImporter.
 * LibraryManager.getLibrary then builds a CalcContext from those rows, and typed() evaluates a
 * line against it the way the calculator does. The tests also check importing JSON and the text
 * format, exporting to JSON, and checking parameter lists. The static database instance is shared
 * state, so it is closed and cleared after each test. Work runs through await, which pumps the
 * main looper while the work is running.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.DisplaySettings;
import app.eval.EvalState;
import app.library.FunctionRecord;
import app.library.LibraryItem;
import app.library.TextFileExportTask;
import calc.CalcContext;
import math.engine.ExpressionEvaluator;
import parser.ExpressionParser;

@RunWith(RobolectricTestRunner.class)
public class LibraryManagerTest {
    /**
     * The Robolectric application, used to open the database, the content resolver and the cache
     * directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default settings, shared by each typed() call.
     */
    private final DisplaySettings settings = new DisplaySettings();

    @After
    public void closeDatabase() {
        // The static field outlives a test, so it is closed and set to null here; otherwise the
        // next test would get this instance back.
        if (LibraryDatabase.instance != null) {
            LibraryDatabase.instance.close();
            LibraryDatabase.instance = null;
        }
    }

    private LibraryDatabase db() {
        return LibraryDatabase.getInstance(context);
    }

    /** Runs work on another thread while the main looper delivers the library's LiveData. */
    private static <T> T await(Callable<T> work, boolean dbThread) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        // When true, the task goes to the database's own background runner, which the DAO calls
        // use. When false, a new thread runs it, as the importer and getLibrary do.
        if (dbThread) {
            LibraryDatabase.getInstance(RuntimeEnvironment.getApplication()).runInBackground(task);
        } else {
            new Thread(task).start();
        }
        // Waits for up to 2000 rounds of 5 ms, about 10 s. Each round idles the main looper so
        // that whatever the work waits for on that thread can run. If the work still hangs after
        // that, get throws a TimeoutException after one more second.
        for (int i = 0; i < 2000 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        T result = task.get(1, TimeUnit.SECONDS);
        // A last idle delivers anything the work posted in its final step.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The calculator's path for a typed line: a state over the library, parsed and evaluated. */
    private String typed(CalcContext library, String line) {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        EvalState state = new EvalState(library).child();
        ExpressionParser parser = new ExpressionParser(state, settings);
        // toText(false) gives the input and the result joined by '='. For example, "2k" with k =
        // 3/4 gives "2k=3/2".
        return evaluator.evaluateTree(evaluator.parseString(line, parser), parser, state).toText(false);
    }

    private CalcContext libraryOf(LibraryManager manager) throws Exception {
        // getLibrary runs on a plain thread, so the main looper that await pumps can deliver the
        // library's data.
        return await(manager::getLibrary, false);
    }

    /**
     * Status 0 stores the constant enabled; disabledItemIsNotUsed sets status 1 to turn it off.
     * The return value is the new row's id.
     */
    private long saveConstant(String name, String expression, int status) throws Exception {
        LibraryItem item = new LibraryItem();
        item.name = name;
        item.subscript = "";
        item.expression = expression;
        item.status = status;
        return await(() -> db().constantDao().insert(item), true);
    }

    @Test
    public void savedConstantIsUsedByATypedLine() throws Exception {
        saveConstant("k", "3/4", 0);
        CalcContext library = libraryOf(new LibraryManager(context));
        // 2 * 3/4 = 6/4, which reduces to 3/2.
        assertEquals("2k=3/2", typed(library, "2k"));
    }

    @Test
    public void savedFunctionIsCalledByATypedLine() throws Exception {
        FunctionRecord f = new FunctionRecord();
        f.name = "tri";
        f.params = "a,b";
        f.expression = "a*b/2";
        await(() -> db().functionDao().insert(f), true);
        CalcContext library = libraryOf(new LibraryManager(context));
        // 3*5/2 gives 15/2. The arguments come back separated by ", ".
        assertEquals("tri(3, 5)=15/2", typed(library, "tri(3,5)"));
    }

    @Test
    public void rowsWrittenThroughTheProviderReachTheLibrary() throws Exception {
        LibraryManager manager = new LibraryManager(context);
        // Loads once before the provider writes, so the manager already has a library when the new
        // rows arrive.
        libraryOf(manager);
        ContentValues w = new ContentValues();
        w.put("name", "w");
        w.put("expression", "5/8");
        context.getContentResolver().insert(LibraryContract.Constants.getContentUri(), w);
        ContentValues dbl = new ContentValues();
        dbl.put("name", "dbl");
        dbl.put("params", "x");
        dbl.put("expression", "2*x");
        context.getContentResolver().insert(LibraryContract.Functions.getContentUri(), dbl);
        CalcContext library = libraryOf(manager);
        // Provider inserts reach the manager's library asynchronously, so the test reloads every
        // 10 ms, up to 500 times, until both w and dbl are known.
        for (int i = 0; i < 500 && (library.findFunction("dbl") == null || library.getVar(new calc.Variable("w", null)) == null); i++) {
            Thread.sleep(10);
            library = libraryOf(manager);
        }
        // 2 * 5/8 = 5/4 and 2 * 3 = 6.
        assertEquals("2w=5/4", typed(library, "2w"));
        assertEquals("dbl(3)=6", typed(library, "dbl(3)"));
    }

    @Test
    public void disabledItemIsNotUsed() throws Exception {
        long id = saveConstant("k", "3/4", 0);
        // Status 1 disables the row. The lambda returns null only because a Callable must return a
        // value.
        await(() -> { db().constantDao().updateStatus(new LibraryDatabase.ItemStatus(id, 1)); return null; }, true);
        CalcContext library = libraryOf(new LibraryManager(context));
        assertNull(library.getVar(new calc.Variable("k", null)));
        // With k unknown, the line cannot be reduced and stays as the product "2*k".
        assertEquals("2k=2*k", typed(library, "2k"));
    }

    @Test
    public void builtInLibraryIsImportedOnFirstStart() throws Exception {
        LibraryManager manager = new LibraryManager(context);
        CalcContext library = libraryOf(manager);
        // a load may start before the import's rows reach the lists; they load it again
        for (int i = 0; i < 500 && library.findFunction("pct") == null; i++) {
            Thread.sleep(10);
            library = libraryOf(manager);
        }
        assertEquals("pct(200, 15)=30", typed(library, "pct(200,15)"));
        // The import records version 1 under libraryVersion in the app's preferences.
        assertEquals(1, app.core.SettingsUtil.getPreferences(context).getInt("libraryVersion", 0));
        // the built-in constants come disabled
        assertNull(library.getVar(new calc.Variable("c", null)));
    }

    @Test
    public void jsonFileIsImportedAndExportedAgain() throws Exception {
        File file = new File(context.getCacheDir(), "lib.json");
        // One constant with a subscript and one function with a description, so the import reports
        // 2 entries.
        Files.write(file.toPath(), ("{\"constants\": [{\"name\": \"m\", \"subscript\": \"e\", \"expression\": \"9.109*10^(-31)\"}],\n"
                + " \"functions\": [{\"name\": \"avg\", \"params\": \"a,b\", \"expression\": \"(a+b)/2\", \"description\": \"mean\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LibraryImporter importer = new LibraryImporter(activity, Uri.fromFile(file));
        // run() is called on a plain thread, and it reports its result as a toast.
        await(() -> { importer.run(); return null; }, false);
        assertEquals("Imported 2 entries", ShadowToast.getTextOfLatestToast());

        // The title is set before the task is built. The output file in the cache directory is
        // named by export.getTitle().
        activity.setTitle("Library");
        TextFileExportTask export = new TextFileExportTask(activity);
        File out = new File(context.getCacheDir(), export.getTitle());
        await(() -> {
            try (FileOutputStream stream = new FileOutputStream(out)) {
                export.writeTo(stream);
            }
            return null;
        }, true);
        // The export is read back as JSON, with "constants" and "functions" arrays that keep every
        // field the import stored.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        JSONObject m = json.getJSONArray("constants").getJSONObject(0);
        assertEquals("m", m.getString("name"));
        assertEquals("e", m.getString("subscript"));
        assertEquals("9.109*10^(-31)", m.getString("expression"));
        JSONObject avg = json.getJSONArray("functions").getJSONObject(0);
        assertEquals("a,b", avg.getString("params"));
        assertEquals("mean", avg.getString("description"));
    }

    @Test
    public void textFormatReadsFunctionsConstantsAndExpressions() throws Exception {
        // Text format: "##" starts a comment, and a "#" line just before an entry becomes its
        // description. "def name(params) {body}" is a function, "def name = value" is a constant,
        // and exp<type> "name" {body} is a saved expression with \" escapes. The entry "bad
        // name(x)", the repeated parameter in dup(x,x) and the plain line are not stored. So area,
        // half and Two "halves" make the count of 3.
        String text = "## a comment\n# the area\ndef area(r) {\n r^2*pi\n}\ndef half = 1/2\n"
                + "# saved sum\nexp<e> \"Two \\\"halves\\\"\" {\n1/2+1/2\n}\ndef bad name(x) {\nx\n}\ndef dup(x,x) {\nx\n}\nplain line\n";
        // No activity or Uri is needed, because importLibrary is given the context and a reader
        // directly.
        LibraryImporter importer = new LibraryImporter(null, null);
        int count = await(() -> importer.importLibrary(context, new BufferedReader(new StringReader(text))), true);
        assertEquals(3, count);
        FunctionRecord area = await(() -> db().functionDao().findByName("area"), true);
        assertEquals("r", area.params);
        assertEquals("r^2*pi", area.expression);
        assertEquals("the area", area.description);
        // The constant's value keeps the space that follows '='.
        assertEquals(" 1/2", await(() -> db().constantDao().findByName("half", ""), true).expression);
        app.library.Expression sum = await(() -> db().expressionDao().findByNameAndType("Two \"halves\"", "e"), true);
        assertEquals("1/2+1/2", sum.expression);
        assertEquals("saved sum", sum.description);
        // A function whose parameters repeat is not stored.
        assertNull(await(() -> db().functionDao().findByName("dup"), true));

        // without overwrite an entry of the same name stays as it was and is not counted
        String again = "def area(r) {\nr\n}\n";
        assertEquals(0, (int) await(() -> importer.importLibrary(context, new BufferedReader(new StringReader(again))), true));
        // With overwrite on, the same entry replaces the stored one and counts as 1, so area's
        // body becomes "r".
        importer.setOverwrite(true);
        assertEquals(1, (int) await(() -> importer.importLibrary(context, new BufferedReader(new StringReader(again))), true));
        assertEquals("r", await(() -> db().functionDao().findByName("area"), true).expression);
    }

    @Test
    public void malformedConstantLineEndsTheImportWithAMessage() throws Exception {
        File file = new File(context.getCacheDir(), "bad.txt");
        // The function comes before the malformed constant line, so it is stored before the parse
        // error stops the import.
        Files.write(file.toPath(), "def sq(x) {\nx^2\n}\ndef a = 2+*)\n".getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        await(() -> { new LibraryImporter(activity, Uri.fromFile(file)).run(); return null; }, false);
        assertEquals("Failed Unexpected '*' at 6", ShadowToast.getTextOfLatestToast());
        // Rows stored before the failure stay in the database.
        assertEquals("x^2", await(() -> db().functionDao().findByName("sq"), true).expression);
    }

    @Test
    public void parameterListsAreCheckedAsUniqueVariables() {
        // An empty list is valid. A repeated name ("a,a") or an entry that is not a variable
        // ("a,2") makes the list invalid.
        assertTrue(TagListWatcher.isValid("a,b,c"));
        assertTrue(TagListWatcher.isValid(""));
        assertEquals(false, TagListWatcher.isValid("a,a"));
        assertEquals(false, TagListWatcher.isValid("a,2"));
    }
}
