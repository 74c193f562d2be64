/*
 * Keeps one CalcContext for the whole process, built from the constants and functions tables. The
 * constructor observes both tables' LiveData with no lifecycle and queues an import on a single
 * "library" thread. The import seeds the tables once from a raw resource, sets importDone and
 * schedules a load. Changes to either list set needsUpdate and schedule a load as well.
 * scheduleLoad clears library and submits a LoadTask tagged with a new generation number. Only the
 * newest generation's result is published, and getLibrary blocks on this object's monitor until
 * that happens or it gives up.
 */
package us.evveno.android.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.core.DialogHost;
import app.core.Logger;
import app.core.NamedThreadFactory;
import app.core.SettingsUtil;

import androidx.lifecycle.LiveData;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import matrix.MatrixExpr;
import matrix.MatrixSymbol;

import expr.Expression;
import expr.Reference;

import math.engine.ExpressionEvaluator;

import app.config.DisplaySettings;

import org.json.JSONException;

import app.library.ExpressionListUpdateObserver;
import app.library.ListRefreshObserver;
import app.library.FunctionRecord;
import app.library.LibraryItem;

import eval.DefaultCalcContext;
import eval.Evaluation;
import eval.FunctionDef;

import parser.ExpressionParser;

public class LibraryManager {
    /**
     * One thread runs tasks in submission order. The import therefore finishes before any load
     * queued after it, and two loads never build at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("library"));

    private static LibraryManager instance;

    private final LiveData constantsData;
    private final LiveData functionsData;

    private CalcContext library;
    private DialogHost loadError;
    private boolean importDone = false;
    private boolean needsUpdate = true;
    private int loadGeneration; // incremented each load to detect stale tasks

    public LibraryManager(Context context) {
        LibraryDatabase db = LibraryDatabase.getInstance(context);
        constantsData = db.constantDao().observeAllRows();
        functionsData = db.functionDao().getLive();
        constantsData.observeForever(new ExpressionListUpdateObserver(this));
        functionsData.observeForever(new ListRefreshObserver(this));

        if (!importDone) {
            executor.execute(new ImportTask(context));
        }
    }

    public static void onConstantsChanged(LibraryManager owner, List items) {
        Logger.d("Library", "Library constants needUpdate: " + items.size());
        owner.needsUpdate = true;
        owner.scheduleLoad();
    }

    public static void onFunctionsChanged(LibraryManager owner, List items) {
        Logger.d("Library", "Library functions needUpdate: " + items.size());
        owner.needsUpdate = true;
        owner.scheduleLoad();
    }

    /**
     * Stores the application context, so the singleton does not hold on to the caller's activity.
     */
    public static LibraryManager getInstance(Context context) {
        synchronized (LibraryManager.class) {
            if (instance == null) {
                instance = new LibraryManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private void scheduleLoad() {
        synchronized (this) {
            // Skips the load when a built library is current, or before the import has finished.
            // An import still running calls back here when it is done.
            if ((!needsUpdate && library != null) || !importDone) {
                return;
            }
            List constants = (List) constantsData.getValue();
            List functions = (List) functionsData.getValue();
            // Either LiveData may have no value yet. The load then waits for the next change
            // callback.
            if (constants == null || functions == null) {
                return;
            }
            // Clearing library makes getLibrary callers wait for the new build instead of using
            // the old one.
            this.library = null;
            this.loadError = null;
            this.needsUpdate = false;
            // Example: two quick changes submit generations 1 and 2. Task 1 finishes while
            // loadGeneration is 2, so its result is dropped.
            int gen = ++loadGeneration;
            executor.submit(new LoadTask(gen, constants, functions));
        }
    }

    private final class ImportTask implements Runnable {
        private final Context context;

        private ImportTask(Context context) {
            this.context = context;
        }

        void importInitialData() throws IOException, JSONException {
            LibraryImporter importer = new LibraryImporter(null, null);
            // Overwrite mode is set before importing, so rows from the resource replace any
            // existing rows with the same name.
            importer.setOverwrite(true);

            // try-with-resources closes the reader and the raw stream even when importLibrary
            // throws.
            try (InputStream source = context.getResources().openRawResource(us.evveno.android.common.R.raw.library);
                 BufferedReader r = new BufferedReader(new InputStreamReader(source))) {
                int count = importer.importLibrary(context, r);
                Logger.d("Library", "Imported " + count + " entries");
            }
        }

        @Override
        public void run() {
            SharedPreferences prefs = SettingsUtil.getPreferences(context);
            int version = prefs.getInt("libraryVersion", 0);
            // The version is written only after a successful import. A failed import leaves it at
            // 0 and runs again next time this task runs.
            if (version < 1) {
                try {
                    importInitialData();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("libraryVersion", 1);
                    editor.apply();
                } catch (IOException | JSONException e) {
                    Log.e("Library", "Library initial import failed", e);
                }
            }
            // Set even after a failed import; the load starts here when both lists have a value.
            importDone = true;
            needsUpdate = true;
            scheduleLoad();
        }
    }

    /**
     * Builds a fresh DefaultCalcContext from snapshot lists. The shared library field is set only
     * at the end, so a half-built context is never published.
     */
    private final class LoadTask implements Runnable {
        private final int generation;
        private final List constantRows;
        private final List functionRows;
        CalcContext loadedLibrary;
        DialogHost error;

        LoadTask(int generation, List constants, List functions) {
            this.generation = generation;
            this.constantRows = constants;
            this.functionRows = functions;
            this.loadedLibrary = new DefaultCalcContext();
        }

        /**
         * Rows with an empty name or expression are skipped, and an empty or NULL subscript gives a
         * variable with no subscript. While a row is parsed, only earlier rows are set in temp.
         */
        void loadConstants(List items) throws CalcException {
            // First pass: each kept row becomes a variable whose node is its parsed subscript. The
            // variable is set in temp before the next row is parsed.
            List<Variable> vars = new ArrayList<>();
            List<String> descriptions = new ArrayList<>();
            CalcContext temp = new Evaluation(loadedLibrary);
            ExpressionParser parser = new ExpressionParser(temp);

            for (Iterator i = items.iterator(); i.hasNext();) {
                LibraryItem item = (LibraryItem)i.next();
                String name = item.name;
                String exp = item.subscript;
                String desc = item.expression;
                // A null name or expression throws here. run catches it and reports the whole load
                // as failed.
                if (name.length() == 0 || desc.length() == 0) {
                    continue;
                }
                Node expr = exp != null && exp.length() > 0 ? parser.parse(exp) : null;
                Variable var = new Variable(name, expr);
                temp.setVar(var, null);
                vars.add(var);
                descriptions.add(desc);
            }

            // Second pass: a new parser over temp, which now holds every variable, parses each
            // row's expression text. A value may therefore name any constant, wherever its row
            // falls.
            parser = new ExpressionParser(temp);
            for (int j = 0; j < vars.size(); j++) {
                Variable var = vars.get(j);
                Node expr = parser.parse(descriptions.get(j));
                Variable newVar;
                // The parsed node decides the stored form. An Expression is wrapped in Reference,
                // a MatrixExpr becomes a MatrixSymbol, and other nodes keep the plain variable.
                if (expr instanceof Expression) {
                    newVar = new Reference(var);
                } else if (expr instanceof MatrixExpr) {
                    newVar = new MatrixSymbol(var);
                } else {
                    newVar = var;
                }
                loadedLibrary.setVar(newVar, expr);
            }
            Logger.d("Library", "Library loaded constants " + items.size());
        }

        void loadFunctions(List items) {
            // Function rows are parsed through an ExpressionEvaluator with default display
            // settings, not through the constants context.
            ExpressionEvaluator temp = new ExpressionEvaluator(new DisplaySettings());
            for (Iterator i = items.iterator(); i.hasNext();) {
                FunctionRecord item = (FunctionRecord)i.next();
                String name = item.name;
                String params = item.params;
                String body = item.expression;
                if (name.length() == 0 || body.length() == 0) {
                    continue;
                }
                // Each parsed definition is handed to loadedLibrary.onEvent. run registers the
                // functions only after every row has been parsed.
                FunctionDef def = temp.parseExecutor(name, params, body);
                loadedLibrary.onEvent(def);
            }
            Logger.d("Library", "Library loaded functions " + items.size());
        }

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            try {
                loadConstants(constantRows);
                loadFunctions(functionRows);
                for (Iterator i = loadedLibrary.getFunctions().iterator(); i.hasNext();) {
                    FunctionDef function = (FunctionDef)i.next();
                    function.register(loadedLibrary);
                }
                long dt = System.currentTimeMillis() - time;
                Logger.d("Library", "Library loaded in " + dt + " ms");
            } catch (Exception | StackOverflowError | NoSuchMethodError e) {
                Log.e("Library", "Library load failed", e);
                error = new DialogHost("", e);
            }

            // apply to manager
            synchronized (LibraryManager.this) {
                if (generation == loadGeneration) { // else load was superseded
                    library = loadedLibrary;
                    loadError = error;
                    // Wakes threads waiting in getLibrary.
                    LibraryManager.this.notifyAll();
                }
            }
        }
    }

    /**
     * Waits up to 10 rounds of one second each for a published library or error. An interrupt
     * stops the wait early. If no library is set by then, a new empty CalcContext is returned, so
     * callers never receive null.
     */
    public CalcContext getLibrary() {
        synchronized (this) {
            int attempts = 0;
            while (library == null && loadError == null) {
                if (attempts++ < 10) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                } else {
                    break;
                }
            }

            CalcContext lib = library;
            if (lib == null) {
                lib = new CalcContext();
            }
            return lib;
        }
    }
}
